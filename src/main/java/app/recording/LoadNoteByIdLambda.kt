/*
 * Fetches one note row by the id given at construction, through the app database's noteDao.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * LoadNoteByIdLambda
 * Runs the database query via NoteDao.getNoteById(noteId).
 */
class LoadNoteByIdLambda(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    /**
     * No dispatcher switch happens here; the caller picks the thread.
     */
    suspend fun invoke() = QuickNoteDatabase.getDatabase(activity).noteDao().getNoteById(noteId)
}
