/*
 * Persists the user's consent decision as the has_consent flag in the privacy_consent_prefs file,
 * then runs the callback and closes the AlertDialog; the two branches differ only in the stored
 * value.
 */
package app.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 隐私协议同意/拒绝按钮，0 为拒绝，其余为同意
 */
class ConsentButtonListener(
    private val context: PrivacyNavigator,
    private val callback: () -> Unit,
    private val dialog: AlertDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                context.context.getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("has_consent", false)
                    .apply()
                // apply() writes to disk in the background, but the in-memory preferences already
                // hold the new value, so a callback that reads has_consent sees this choice.
                callback()
                dialog.dismiss()
            }
            else -> {
                context.context.getSharedPreferences("privacy_consent_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("has_consent", true)
                    .apply()
                callback()
                dialog.dismiss()
            }
        }
    }
}
