/*
 * Handles the two buttons of a dialog shown over RecordingFileProgressActivity. Both dismiss the
 * dialog first; then action 0 finishes the activity and any other action calls continueFromDialog.
 */
package app.recording

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

class DialogButtonClickListener(
    private val dialog: AlertDialog,
    private val activity: RecordingFileProgressActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                dialog.dismiss()
                activity.finish()
            }
            else -> {
                dialog.dismiss()
                activity.continueFromDialog()
            }
        }
    }
}
