/*
 * Resizes an AlertDialog's window once the dialog is shown, setting its width to a fraction of the
 * activity's display width and its height to wrap content.
 */
package app.document.analysis

import android.content.DialogInterface
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

internal class DialogWidthListener(
    private val dialog: AlertDialog,
    private val activity: DocumentAnalysisActivityNew,
    private val variant: Int
) : DialogInterface.OnShowListener {
    constructor(activity: DocumentAnalysisActivityNew, dialog: AlertDialog) : this(dialog, activity, 2)

    override fun onShow(di: DialogInterface) {
        // Variants 0 and 1 give 90% of the display width and any other value gives 85%, so 1080 px
        // becomes 918.
        val w = when (variant) {
            0 -> (activity.resources.displayMetrics.widthPixels * 0.9).toInt()
            1 -> (activity.resources.displayMetrics.widthPixels * 0.9).toInt()
            else -> (activity.resources.displayMetrics.widthPixels * 0.85f).toInt()
        }
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.setLayout(w, height)
    }
}
