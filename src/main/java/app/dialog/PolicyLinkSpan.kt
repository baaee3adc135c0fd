/*
 * Opens a fixed policy page through PrivacyNavigator when the span is tapped; its code mapping is
 * the reverse of RequestLinkSpan, where 0 means the user agreement.
 */
package app.dialog

import android.text.style.ClickableSpan
import android.view.View

/**
 * 协议链接，0 为隐私协议，其余为用户协议
 */
class PolicyLinkSpan(
    private val context: PrivacyNavigator,
    private val linkType: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (linkType) {
            0 -> context.openWebPage("https://docs.example/api/static/payment/privacy_vv.html")
            else -> context.openWebPage("https://docs.example/api/static/payment/user_agreement_vv.html")
        }
    }
}
