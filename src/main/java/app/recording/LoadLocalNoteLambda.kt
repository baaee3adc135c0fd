package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * LoadLocalNoteLambda
 * Loads the local voice note for the activity's noteId from the database.
 */
class LoadLocalNoteLambda(private val activity: RecordingDetailHostActivity) {
    /**
     * activity.noteId is read at invoke time, not at construction, and no dispatcher switch is
     * made here.
     */
    suspend fun invoke() =
        QuickNoteDatabase.getDatabase(activity)
            .localVoiceNoteDao()
            .getNoteByNoteId(activity.noteId)
}
