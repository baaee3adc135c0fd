/*
 * Routes activity results back into the document analysis screen, picking the branch from the kind
 * fixed at construction: kind 0 handles a storage permission answer, and every other kind handles
 * a returned file-picker result.
 */
package app.document.analysis

import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.dialog.PermissionType
import app.voice.DialogHelper
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

class ActivityResultDispatcher(
    private val activity: DocumentAnalysisActivityNew,
    private val kind: Int,
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                if (result as Boolean) {
                    activity.openFilePicker()
                } else {
                    Toast.makeText(
                        activity,
                        "需要存储权限才能选择文件",
                        Toast.LENGTH_SHORT,
                    ).show()
                    DialogHelper.showPermissionDeniedDialog(activity, PermissionType.STORAGE)
                }
            }
            else -> {
                val activityResult = result as ActivityResult
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    // Nothing happens on a cancelled pick or when the result carries no intent or
                    // no URI.
                    activityResult.data?.data?.let { uri -> activity.uploadFile(uri) }
                }
            }
        }
    }
}
