/*
 * Loads a note's sync status off the main thread, then tells the host activity, if there is one,
 * whether the note is synced.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 读取笔记的同步状态并更新宿主页面的同步标签
class TranscriptionSyncTask3(
    private val activity: RecordingDetailHostActivity?,
    private val fragment: RecordingTranscriptionFragment,
    private val noteId: String
) {
    suspend fun run() {
        val syncStatus = withContext(Dispatchers.IO) {
            TranscriptionStatusLoader(fragment, noteId).load()
        }
        // Only this exact string counts as synced; null or any other status passes false.
        val isSynced = syncStatus == "已同步"
        activity?.updateSyncTab(isSynced)
    }
}
