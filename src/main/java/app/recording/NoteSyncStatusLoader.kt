/*
 * Reads the note for the activity's noteId from the local database and returns its transcription
 * sync status, or null when no note matches.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

class NoteSyncStatusLoader(private val activity: RecordingDetailHostActivity) {
    suspend fun load(): String? {
        val db = QuickNoteDatabase.getDatabase(activity)
        val note = db.noteDao().getNoteById(activity.noteId)
        return note?.transcriptionSyncStatus
    }
}
