/*
 * Click listener that closes the given dialog and then clears the activity's upload state; both
 * branches take the same two steps, so the action value does not change the outcome.
 */
package app.document.analysis

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

internal class DismissDialogClickListener(
    private val dialog: AlertDialog,
    private val activity: DocumentAnalysisActivityNew,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                dialog.dismiss()
                activity.resetUploadState()
            }
            else -> {
                dialog.dismiss()
                activity.resetUploadState()
            }
        }
    }
}
