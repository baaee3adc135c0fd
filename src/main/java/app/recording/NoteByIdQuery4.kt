/*
 * Looks up one note by id through the QuickNoteDatabase DAO from a suspend call, without switching
 * dispatchers itself.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class NoteByIdQuery4(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    suspend fun run() = QuickNoteDatabase.getDatabase(activity).noteDao().getNoteById(noteId)
}
