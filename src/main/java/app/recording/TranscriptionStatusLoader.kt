/*
 * Reads a single note's transcription sync status from the local database, given the fragment's
 * context and a note id.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

internal class TranscriptionStatusLoader(
    private val fragment: RecordingTranscriptionFragment,
    private val noteId: String
) {
    suspend fun load(): String? {
        val db = QuickNoteDatabase.getDatabase(fragment.requireContext())
        // Returns null when no note has this id or its status is unset.
        return db.noteDao().getNoteById(noteId)?.transcriptionSyncStatus
    }
}
