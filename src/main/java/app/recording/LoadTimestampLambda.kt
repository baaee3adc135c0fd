/*
 * Reads the local voice note on IO, asks the fragment's viewModel to update the transcription with
 * fragment.localCount, then stores the note's time in fragment.localUpdateTime.
 */
package app.recording

import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * LoadTimestampLambda
 * Loads the local note timestamp on Dispatchers.IO, then calls viewModel.load(noteId, null, null, localCount) and records localUpdateTime.
 */
class LoadTimestampLambda(
    private val context: Context,
    private val fragment: RecordingTranscriptionFragment,
    private val noteId: String
) {
    suspend fun invoke() {
        try {
            val database = QuickNoteDatabase.getDatabase(context)
            val localNote = withContext(Dispatchers.IO) {
                database.localVoiceNoteDao().getNoteByNoteId(noteId)
            }
            // A missing note or a null lastUpdatedAt falls back to the current time.
            var currentTimestamp = localNote?.lastUpdatedAt ?: System.currentTimeMillis()
            fragment.viewModel.updateTranscription(noteId, null, null, fragment.localCount)
            fragment.localUpdateTime = currentTimestamp
        } catch (e: Exception) {
            Log.e("RecordingTranscription", "loadDataWithTimestampCheck: 加载数据失败", e)
        }
    }
}
