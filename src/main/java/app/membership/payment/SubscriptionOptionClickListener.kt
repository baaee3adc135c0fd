/*
 * Click listener that forwards its fixed optionId to selectProfessionalPeriod when action is 0 and
 * to selectFlagshipPeriod for any other action value.
 */
package app.membership.payment

import android.view.View
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment

/**
 * 选择专业版或旗舰版的订阅周期
 */
class SubscriptionOptionClickListener(
    private val fragment: MembershipSubscriptionFragment,
    private val optionId: Int,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.selectProfessionalPeriod(optionId)
            else -> fragment.selectFlagshipPeriod(optionId)
        }
    }
}
