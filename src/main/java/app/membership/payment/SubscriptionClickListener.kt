/*
 * A single listener class serves many views on the subscription page, and the constructor's action
 * code picks the behavior. Code 0 opens the payment agreement in WebViewActivity, and codes 1 and
 * 2 start a professional or flagship purchase. Codes 3 to 14 switch the tab background, and any
 * other code sets ALIPAY or WECHAT as the payment method and refreshes the payment options.
 */
package app.membership.payment

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment
import com.solvenia.vv.ui.web.WebViewActivity

/**
 * 会员订阅页的点击回调，按 action 区分具体操作
 */
class SubscriptionClickListener(
    private val fragment: MembershipSubscriptionFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // 支付协议链接
            0 -> {
                // A failure to build or start the agreement intent is caught and shown as a short
                // toast instead of escaping the click.
                try {
                    val intent = Intent(fragment.requireContext(), WebViewActivity::class.java)
                    intent.putExtra("url", "https://app.example/api/static/payment/payment_agreement_vv.html")
                    intent.putExtra("title", "支付协议")
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(fragment.requireContext(), "无法打开支付协议", Toast.LENGTH_SHORT).show()
                }
            }
            // 确认购买专业版
            1 -> {
                // The purchase is refused while loaded is false or priceLoading is true;
                // LoadConfigCoroutine's markLoaded is what sets loaded.
                if (!fragment.loaded || fragment.priceLoading) {
                    Toast.makeText(fragment.requireContext(), "正在加载价格，请稍候", Toast.LENGTH_SHORT).show()
                    return
                }
                // This local action shadows the action code field; PurchaseClickAction gets 0 here
                // and 1 in the flagship branch.
                val action = PurchaseClickAction(fragment, 0)
                // With the agreement box unchecked, showAgreementDialog receives the checkbox and
                // a callback that runs DispatchLambda(1, action); a checked box runs the purchase
                // at once.
                if (!fragment.binding!!.cbPaymentAgreementProfessional.isChecked) {
                    fragment.showAgreementDialog(
                        fragment.binding!!.cbPaymentAgreementProfessional,
                        { DispatchLambda(1, action)() }
                    )
                } else {
                    action()
                }
            }
            // 确认购买旗舰版
            2 -> {
                if (!fragment.loaded || fragment.priceLoading) {
                    Toast.makeText(fragment.requireContext(), "正在加载价格，请稍候", Toast.LENGTH_SHORT).show()
                    return
                }
                val action = PurchaseClickAction(fragment, 1)
                // Same flow as the professional branch, but with the flagship checkbox and
                // DispatchLambda code 2.
                if (!fragment.binding!!.cbPaymentAgreementFlagship.isChecked) {
                    fragment.showAgreementDialog(
                        fragment.binding!!.cbPaymentAgreementFlagship,
                        { DispatchLambda(2, action)() }
                    )
                } else {
                    action()
                }
            }
            // 选择套餐
            3 -> fragment.selectTabBackground(0)
            4 -> fragment.selectTabBackground(1)
            5, 6 -> fragment.selectTabBackground(1)
            7, 8 -> fragment.selectTabBackground(0)
            9 -> fragment.selectTabBackground(0)
            12, 13, 14 -> fragment.selectTabBackground(1)
            10 -> fragment.selectTabBackground(0)
            11 -> fragment.selectTabBackground(0)
            // 支付方式切换
            15 -> { fragment.paymentMethod = PaymentMethod.ALIPAY; MembershipSubscriptionFragment.refreshPaymentOptions(fragment) }
            16 -> { fragment.paymentMethod = PaymentMethod.WECHAT; MembershipSubscriptionFragment.refreshPaymentOptions(fragment) }
            17 -> { fragment.paymentMethod = PaymentMethod.ALIPAY; MembershipSubscriptionFragment.refreshPaymentOptions(fragment) }
            else -> { fragment.paymentMethod = PaymentMethod.WECHAT; MembershipSubscriptionFragment.refreshPaymentOptions(fragment) }
        }
    }
}
