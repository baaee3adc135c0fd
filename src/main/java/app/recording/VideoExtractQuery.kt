/*
 * Reports whether the local voice note stored under noteId is marked as extracted from a video; a
 * missing note counts as false.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class VideoExtractQuery(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    suspend fun query(): Boolean {
        val note = QuickNoteDatabase.Companion.getDatabase(activity).localVoiceNoteDao()
            .getNoteByNoteId(noteId)
        return note != null && note.fromVideoExtract
    }
}
