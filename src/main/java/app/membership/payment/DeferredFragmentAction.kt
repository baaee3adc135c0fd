/*
 * Runs a deferred payment step. It casts the held fragment according to kind, marks the payment as
 * in progress, and then starts either the pay-per-use payment or the subscription purchase with
 * the stored names and price.
 */
package app.membership.payment

import androidx.fragment.app.Fragment
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment

/**
 * 确认后执行的支付动作：先标记支付进行中，再发起支付。
 * kind 0 对应 MembershipPayPerUseFragment，其他值对应 MembershipSubscriptionFragment。
 */
internal class DeferredFragmentAction(
    private val fragment: Fragment,
    private val name: String,
    private val secondName: String,
    private val price: Double,
    private val kind: Int
) : () -> Unit {

    override fun invoke() {
        dispatch()
    }

    private fun dispatch() {
        when (kind) {
            // If kind does not match the fragment's actual class, the cast throws
            // ClassCastException. Only the subscription branch uses secondName.
            0 -> { val f = fragment as MembershipPayPerUseFragment; f.setPaymentInProgress(true); f.launchPaymentSafe(name, price) }
            else -> { val f2 = fragment as MembershipSubscriptionFragment; f2.setPaymentInProgress(true); MembershipSubscriptionFragment.startPurchase(f2, name, secondName, price) }
        }
    }
}
