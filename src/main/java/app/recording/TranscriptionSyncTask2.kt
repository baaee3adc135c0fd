/*
 * Reads a note's sync status off the main thread and shows it on the host activity's sync tab.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TranscriptionSyncTask2(
    private val activity: RecordingDetailHostActivity?,
    private val fragment: RecordingTranscriptionFragment,
    private val noteId: String
) {
    suspend fun run() {
        val local = withContext(Dispatchers.IO) {
            NoteSyncStatusLoader2(fragment, noteId).invoke()
        }
        // Only the exact status 已同步 marks the tab as synced; with no activity, nothing is updated.
        activity?.updateSyncTab(local == "已同步")
    }
}
