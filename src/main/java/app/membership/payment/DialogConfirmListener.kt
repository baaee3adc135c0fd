/*
 * Confirm-button listener that dismisses the dialog first and then runs the confirm callback, so
 * the callback always runs after the dialog has closed.
 */
package app.membership.payment

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 对话框“确认”按钮的 listener：dialog.dismiss() 后执行 onConfirm()。
 * action 0 用于 MembershipPayPerUseFragment，其他值用于 MembershipSubscriptionFragment。
 */
internal class DialogConfirmListener(
    private val dialog: AlertDialog,
    private val onConfirm: () -> Unit,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> { dialog.dismiss(); onConfirm.invoke() }
            else -> { dialog.dismiss(); onConfirm.invoke() }
        }
    }
}
