/*
 * Loads one locally stored voice note by its note id, opening the database through the view
 * model's application context.
 */
package app.recording

import android.app.Application
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.RecordingTranscriptionViewModel

class NoteEntityLoadTask(
    private val model: RecordingTranscriptionViewModel,
    private val noteId: String
) {
    /**
     * Returns null both when no row matches and when the lookup throws, so callers can't tell the
     * two cases apart.
     */
    suspend fun run(): LocalVoiceNoteEntity? {
        return try {
            val db = QuickNoteDatabase.getDatabase(model.getApplication<Application>())
            db.localVoiceNoteDao().getNoteByNoteId(noteId)
        } catch (e: Exception) {
            null
        }
    }
}
