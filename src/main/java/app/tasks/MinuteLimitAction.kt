/*
 * Opens the voice-minute limit dialog, turning a duration given in seconds into whole minutes and
 * wiring the shared confirm callbacks and a dismiss handler.
 */
package app.tasks

import app.dialog.QuotaWarningDialog
import app.voice.DialogHelper
import com.solvenia.vv.ui.MainActivity

internal class MinuteLimitAction(
    private val activity: MainActivity,
    private val seconds: Long
) {
    suspend fun run(): Unit {
        // The value read here is not used
        QuotaWarningDialog.defaultId
        // The minutes value comes from integer division, so it truncates: 150 seconds gives 2 and
        // anything under 60 gives 0.
        return DialogHelper.showMinutesDialog(
            activity = activity,
            minutes = seconds / 60,
            isVoiceMinute = true,
            onConfirmWithId = OnePassCallback.confirmWithId,
            onDismiss = NoteJson(activity, 0),
            onConfirmWithText = OnePassCallback.confirmWithText,
            isAddMinutesHighlight = 8
        )
    }
}
