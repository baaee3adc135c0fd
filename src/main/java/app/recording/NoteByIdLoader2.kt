/*
 * Loads the activity's note by noteId from the local database. noteId!! throws when noteId is
 * null.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class NoteByIdLoader2(private val activity: RecordingFileResultActivity) {
    suspend fun load() = QuickNoteDatabase.getDatabase(activity).noteDao()
        .getNoteById(activity.noteId!!)
}
