/*
 * A click listener for one payment-method option. It stores the chosen method in a shared
 * reference and asks the activity to refresh the check marks on both options.
 */
package app.membership.payment

import android.view.View
import android.widget.ImageView
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlin.jvm.internal.Ref

internal class PaymentMethodClickListener(
    private val methodIndex: Int,
    private val selectedPaymentMethod: Ref.ObjectRef<String>,
    private val activity: MembershipActivity,
    private val firstOption: ImageView,
    private val secondOption: ImageView,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Index 0 selects "alipay" and any other index selects "wechat". The caller reads the
        // shared reference to get the final choice.
        when (methodIndex) { 0 -> { selectedPaymentMethod.element = "alipay"; activity.updatePaymentChecks(firstOption, secondOption, selectedPaymentMethod.element) }; else -> { selectedPaymentMethod.element = "wechat"; activity.updatePaymentChecks(firstOption, secondOption, selectedPaymentMethod.element) } }
    }
}
