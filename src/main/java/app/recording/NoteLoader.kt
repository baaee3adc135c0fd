package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/** Loads a local voice note of RecordingFileResultActivity by its note id. */
class NoteLoader(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    /**
     * Returns whatever the DAO yields for noteId, typed Any?, so callers must cast it.
     */
    suspend fun run(): Any? {
        return QuickNoteDatabase.getDatabase(activity)
            .localVoiceNoteDao()
            .getNoteByNoteId(noteId)
    }
}
