/*
 * Reads the note with the given id from the local note table and returns its transcription sync
 * status, or null when no such note exists.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

/**
 * 加载笔记同步状态（异步）
 */
class NoteSyncStatusLoader2(
    private val fragment: RecordingTranscriptionFragment,
    private val noteId: String
) {


    suspend fun invoke(): String? {
        // requireContext throws if the fragment is not attached, so this must run while it is
        // attached.
        val noteDao = QuickNoteDatabase.getDatabase(fragment.requireContext()).noteDao()
        val localNote = noteDao.getNoteById(noteId)
        return localNote?.transcriptionSyncStatus
    }
}
