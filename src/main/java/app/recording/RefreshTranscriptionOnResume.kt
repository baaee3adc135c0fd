/*
 * Reloads a recording's transcription when its stored note is newer than the fragment's copy. The
 * note is read by id on the IO dispatcher, and a newer one resets the fragment's speaker index,
 * list and segment count before it reloads. Any exception is only logged.
 */
package app.recording

import android.content.Context
import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RefreshTranscriptionOnResume(
    private val context: Context,
    private val fragment: RecordingTranscriptionFragment,
    private val recordingId: String
) {
    suspend fun refresh() {
        try {
            val db = QuickNoteDatabase.getDatabase(context)
            val voiceNote = withContext(Dispatchers.IO) {
                LocalNoteByIdQuery(db, recordingId).run()
            }
            // A null note or equal timestamps skip the reload, so stored 2000 against local 2000
            // does nothing.
            if (voiceNote != null && voiceNote.lastUpdatedAt > fragment.localUpdateTime) {
                fragment.speakerIndex = 0
                fragment.adapter?.setItems(emptyList())
                fragment.localCount = voiceNote.segmentCount.toLong()
                fragment.loadTranscription()
            }
        } catch (e: Exception) {
            Log.e("RecordingTranscription", "onResume: \u68c0\u67e5\u6570\u636e\u66f4\u65b0\u5931\u8d25", e)
        }
    }
}
