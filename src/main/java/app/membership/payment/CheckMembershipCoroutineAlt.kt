/*
 * When invoked, it checks the pay-per-use exit reminder flag on the activity's payment object,
 * shows the payment dialog if it is on, and otherwise finishes the activity; the scope is unused.
 */
package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 按次单付退出提醒开启时弹出付费对话框，否则直接退出 Activity
 */
class CheckMembershipCoroutineAlt(
    private val activity: MembershipActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (activity.lazyPayment.value.isPayPerUseExitReminderEnabled()) {
            MembershipActivity.showPaymentDialog(activity)
        } else {
            activity.finish()
        }
    }
}
