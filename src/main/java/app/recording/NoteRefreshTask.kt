/*
 * Refreshes one note from the server. It fetches the note on the IO dispatcher and caches the
 * fresh copy. Then, on the main thread, it redraws the detail view and applies the note's
 * transcription sync status. Any failure along the way is logged and swallowed, and the screen
 * keeps what it showed.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NoteRefreshTask(
    private val activity: RecordingDetailHostActivity,
    private val noteId: String
) {
    suspend fun run() {
        try {
            val response = withContext(Dispatchers.IO) {
                fetchNote(activity, noteId)
            }
            
            // Nothing happens unless the HTTP call succeeded and the body reports success and
            // carries data.
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null && apiResponse.isSuccess()) {
                    val freshNote = apiResponse.data
                    if (freshNote != null) {
                         // The cache is written before the view updates, so an exception while
                         // saving also skips the redraw.
                         withContext(Dispatchers.IO) {
                             NoteCacheSaver(activity, freshNote).save()
                         }
                         freshNote.transcriptionSyncStatus
                         freshNote.title
                         withContext(Dispatchers.Main) {
                             DetailDisplayTask(activity, freshNote)()
                         }
                         // Sync status handling runs only when the server sent a status.
                         freshNote.transcriptionSyncStatus?.let { status ->
                             withContext(Dispatchers.Main) {
                                 SyncStatusCoroutine(activity, status).run()
                             }
                         }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("RecordingDetailHost", "异步刷新笔记数据失败: noteId=$noteId", e)
        }
    }
}
