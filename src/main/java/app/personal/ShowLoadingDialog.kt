/*
 * Shows a non-cancelable dialog that holds only an indeterminate progress bar, and returns it so
 * the caller can dismiss it later.
 */
package app.personal

import android.app.Dialog
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.app.c_2
import com.solvenia.vv.ui.personal.PersonalCenterFragment

internal class ShowLoadingDialog(
    private val fragment: PersonalCenterFragment
) {
    suspend operator fun invoke(): Dialog? {
        // Returns null, showing nothing, when the fragment is detached or its binding is gone.
        if (!fragment.isAdded || fragment.binding == null) {
            return null
        }
        val progressBar = ProgressBar(fragment.requireContext()).apply {
            isIndeterminate = true
        }
        val dialog = AlertDialog.Builder(fragment.requireContext())
            .setView(progressBar)
            .setCancelable(false)
            .create()
        dialog.show()
        dialog.window?.let { c_2.z(0, it) }
        return dialog
    }
}
