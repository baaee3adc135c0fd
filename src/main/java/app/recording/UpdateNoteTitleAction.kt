/*
 * Sends a new title for the activity's current note to the quick note API as a single title field
 * and returns the response.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

class UpdateNoteTitleAction(
    private val activity: RecordingDetailHostActivity,
    private val title: String
) {
    suspend operator fun invoke(): Any {
        return activity.quickNoteApi.updateNoteTitle(
            activity.noteId,
            mapOf("title" to title)
        )
    }
}
