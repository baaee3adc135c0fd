package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase

/** Reads the transcription sync status of a note, or null if the note is missing. */
internal class TranscriptionSyncStatusQuery(
    private val database: QuickNoteDatabase,
    private val taskId: String
) {
    internal suspend fun run(): String? {
        // Null when no note has taskId as its id.
        return database.noteDao().getNoteById(taskId)?.transcriptionSyncStatus
    }
}
