/*
 * Dialog button listener for the upload progress screen: action 0 starts the upload, and every
 * other action value closes the activity, whichever button was pressed.
 */
package app.document.analysis

import android.content.DialogInterface
import com.solvenia.vv.ui.document.DocumentUploadProgressActivity

internal class UploadDialogClickListener(
    private val activity: DocumentUploadProgressActivity,
    private val action: Int
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        when (action) {
            0 -> {
                activity.startUpload()
            }
            1 -> {
                activity.finish()
            }
            else -> {
                activity.finish()
            }
        }
    }
}
