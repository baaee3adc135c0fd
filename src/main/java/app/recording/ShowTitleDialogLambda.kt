/*
 * Opens the speaker note dialog pre-filled with a title for the current recording, after loading
 * the local note on the IO dispatcher so the lookup runs off the main thread.
 */
package app.recording

import app.bootstrap.UiCallbackLambda
import app.dialog.SpeakerNoteDialog
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowTitleDialogLambda(
    private val activity: RecordingDetailHostActivity,
) {
    suspend fun run() {
        // A failed lookup falls back to the displayed title
        val local: LocalVoiceNoteEntity? = try {
            withContext(Dispatchers.IO) {
                LoadLocalNoteTask(activity).run()
            }
        } catch (e: Exception) {
            null
        }
        // Takes the first non-blank value from the stored title, the title shown on screen, then
        // the stored scenario; if all are blank, the dialog starts empty.
        val existing = when {
            !local?.title.isNullOrBlank() -> local?.title ?: ""
            !activity.binding.tvMeetingName.text.isNullOrBlank() -> activity.binding.tvMeetingName.text.toString()
            !local?.scenario.isNullOrBlank() -> local?.scenario ?: ""
            else -> ""
        }
        SpeakerNoteDialog(activity, existing, UiCallbackLambda(activity, 6)).show()
    }
}
