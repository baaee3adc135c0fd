/*
 * Handles a failed avatar upload: it dismisses any loading dialog, resets quotaLoaded and reports
 * the exception message in a toast.
 */
package app.personal

import android.app.Dialog
import android.widget.Toast
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import kotlin.jvm.internal.Ref

internal class AvatarUploadErrorHandler(
    private val fragment: PersonalCenterFragment,
    private val error: Exception,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) {
    suspend operator fun invoke() {
        dialogRef.element?.dismiss()
        fragment.quotaLoaded = false
        // A detached fragment has no context for the toast.
        if (!fragment.isAdded || fragment.binding == null) {
            return
        }
        Toast.makeText(fragment.requireContext(), "头像上传失败: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
