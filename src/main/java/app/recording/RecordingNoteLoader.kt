/*
 * Fetches the host activity's current note by its noteId from the local database through the note
 * DAO.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

internal class RecordingNoteLoader(private val activity: RecordingDetailHostActivity) {
    suspend fun load() = QuickNoteDatabase.getDatabase(activity).noteDao()
        .getNoteById(activity.noteId)
}
