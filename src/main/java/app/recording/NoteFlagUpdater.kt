/*
 * Loads a note by id and saves a copy with speakerDisplayEnabled set to the given flag. If no note
 * has that id, nothing is written.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class NoteFlagUpdater(private val activity: RecordingFileResultActivity, private val noteId: String, private val flag: Boolean) {
    suspend fun update() {
        val db = QuickNoteDatabase.getDatabase(activity)
        val note = db.noteDao().getNoteById(noteId)
        if (note != null) {
            db.noteDao().updateNote(note.copy(speakerDisplayEnabled = flag))
        }
    }
}
