/*
 * Combines two local lookups for one note into a pair: whether its voice-note row marks
 * transcription complete, and its note row's transcription sync status.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase

class TranscriptionStatusLoader2(
    private val database: QuickNoteDatabase,
    private val noteId: String
) {
    suspend fun load(): Pair<Boolean, String?> {
        val voiceNoteDao = database.localVoiceNoteDao()
        val localVoiceNote = voiceNoteDao.getNoteByNoteId(noteId)
        val noteDao = database.noteDao()
        val localNote = noteDao.getNoteById(noteId)

        // A missing voice-note row counts as incomplete.
        val isComplete = localVoiceNote?.isTranscriptionComplete ?: false
        val syncStatus = localNote?.transcriptionSyncStatus

        return Pair(isComplete, syncStatus)
    }
}
