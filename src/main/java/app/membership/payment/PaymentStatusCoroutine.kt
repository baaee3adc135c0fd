/*
 * Suspending function object that returns lazyPlan's single-payment status for the activity's
 * noteId; noteId!! throws if it is null.
 */
package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.CoroutineScope

/**
 * 查询按次单付的支付状态
 */
class PaymentStatusCoroutine(
    private val activity: MembershipActivity
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        return activity.lazyPlan.value.getNoteSinglePaymentStatus(activity.noteId!!)
    }
}
