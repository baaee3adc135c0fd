package app.recording

import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

/**
 * ShowServerNoteLambda
 * Shows the note loaded from the server in the activity.
 */
class ShowServerNoteLambda(
    private val activity: RecordingDetailHostActivity,
    private val note: NoteDetailDTO
) {
    /**
     * Shows the DTO captured at construction; nothing is fetched here.
     */
    suspend fun invoke() {
        activity.bindNoteDetail(note)
    }
}
