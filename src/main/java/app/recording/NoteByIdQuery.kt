/*
 * Suspends while it looks up one note by id in the local note database, which it opens with the
 * result activity as context.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class NoteByIdQuery(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    suspend fun query() = QuickNoteDatabase.getDatabase(activity).noteDao().getNoteById(noteId)
}
