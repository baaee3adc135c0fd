/*
 * Runs TranscriptionCoroutine for a note on the IO dispatcher, then passes the returned count to
 * updateRecordingStats on the main thread.
 */
package app.recording

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程执行任务，完成后在主线程继续处理结果
 */
private suspend fun RecordingFileResultActivity.loadTranscriptionCoroutine(noteId: String) {
        val count = withContext(Dispatchers.IO) {
            TranscriptionCoroutine(this@loadTranscriptionCoroutine, noteId).run()
        }

        // This reads the activity's current noteId rather than the parameter, and stats are
        // updated only when it is non-null.
        val currentNoteId = this.noteId
        if (currentNoteId != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                updateRecordingStats(count, currentNoteId)
            }
        }
}
