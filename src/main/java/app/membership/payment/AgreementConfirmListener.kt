/*
 * Handles the agree-and-continue button. It ticks the agreement checkbox, closes the dialog and
 * then runs the continuation, so payment goes ahead with the box already shown as accepted.
 */
package app.membership.payment

import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog

/**
 * “同意协议并继续”按钮的 listener：勾选协议 CheckBox → 关闭对话框 → 执行 onContinue()。
 * action 0 用于 MembershipPayPerUseFragment，其他值用于 MembershipSubscriptionFragment。
 */
internal class AgreementConfirmListener(
    private val checkbox: CheckBox,
    private val dialog: AlertDialog,
    private val onContinue: () -> Unit,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // The box is ticked before the callback runs, so any check of the checkbox made during
            // the callback sees it as accepted.
            0 -> { checkbox.isChecked = true; dialog.dismiss(); onContinue.invoke() }
            else -> { checkbox.isChecked = true; dialog.dismiss(); onContinue.invoke() }
        }
    }
}
