/*
 * Looks up the locally stored voice note whose note id matches the host activity's current noteId.
 */
package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

class NoteByIdLoader(
    private val activity: RecordingDetailHostActivity
) {
    suspend fun load() = QuickNoteDatabase.getDatabase(activity)
        .localVoiceNoteDao()
        .getNoteByNoteId(activity.noteId)
}
