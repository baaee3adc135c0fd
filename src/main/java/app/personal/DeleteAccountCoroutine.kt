/*
 * Deletes the signed-in account from the personal center as a suspending extension on the
 * fragment. A non-cancelable spinner dialog is shown only while the fragment is attached with a
 * binding; then the repository call is awaited and the outcome is reported with a toast. On a
 * success code the profile is reloaded and the user is sent to login. The finally block dismisses
 * the spinner on every path, including exceptions.
 */
package app.personal

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.personal.PersonalCenterFragment

internal suspend fun PersonalCenterFragment.deleteAccount(context: Context) {
    var loadingDialog: AlertDialog? = null
    try {
        // When the fragment is detached or its view is gone, no spinner is shown and loadingDialog
        // stays null, but the deletion still runs.
        if (isAdded && binding != null) {
            val loadingView = ProgressBar(context)
            loadingView.isIndeterminate = true
            val dialog = AlertDialog.Builder(context)
                .setView(loadingView)
                .setCancelable(false)
                .create()
            dialog.show()
            val window = dialog.window
            // The window background is made transparent so only the progress bar shows, without a
            // dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            loadingDialog = dialog
        }
        // Any exception thrown here, from the network or from parsing, goes to the catch below and
        // becomes a failure toast.
        val response = quotaRepository.value.deleteAccount()
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            // An HTTP success is not enough: the body's own code must be 200, and any other code
            // shows the server's message.
            if (body.code == 200) {
                Toast.makeText(context, "\u8D26\u53F7\u5DF2\u6CE8\u9500", Toast.LENGTH_SHORT).show()
                viewModel.loadProfile()
                navigateToLogin()
            } else {
                Toast.makeText(context, "\u6CE8\u9500\u5931\u8D25: " + body.message, Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "\u6CE8\u9500\u5931\u8D25", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "\u6CE8\u9500\u5931\u8D25: " + e.message, Toast.LENGTH_SHORT).show()
    } finally {
        try {
            // A failure while dismissing is swallowed so it cannot replace the result already
            // reported.
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            // 关闭加载框失败时忽略
        }
    }
}
