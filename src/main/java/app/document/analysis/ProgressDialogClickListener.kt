/*
 * Handles a click for a dialog linked to DocumentAnalysisProgressActivity. It always dismisses the
 * dialog first, then finishes the activity for variant 0 or calls retryAnalysis for any other
 * variant.
 */
package app.document.analysis

import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

internal class ProgressDialogClickListener(
    private val dialog: AlertDialog,
    private val activity: DocumentAnalysisProgressActivity,
    private val variant: Int
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (variant) {
            0 -> {
                dialog.dismiss()
                activity.finish()
            }
            else -> {
                dialog.dismiss()
                activity.retryAnalysis()
            }
        }
    }
}
