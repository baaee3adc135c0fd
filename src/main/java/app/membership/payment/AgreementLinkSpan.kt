/*
 * A clickable span for the agreement text on the two membership payment fragments. A click opens
 * the payment agreement page in WebViewActivity, and the link is drawn in primary blue without an
 * underline. The kind given at construction decides which fragment type the held fragment is cast
 * to, so it must match: kind 0 needs MembershipPayPerUseFragment and any other kind needs
 * MembershipSubscriptionFragment, or the cast throws.
 */
package app.membership.payment

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.solvenia.vv.R
import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import com.solvenia.vv.ui.membership.MembershipSubscriptionFragment
import com.solvenia.vv.ui.web.WebViewActivity

internal class AgreementLinkSpan(private val fragment: Fragment, private val kind: Int) : ClickableSpan() {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = fragment as MembershipPayPerUseFragment
                // If the activity cannot be started, the failure is caught and shown as a short
                // toast, so the click does not crash.
                try {
                    val intent = Intent(fragment.requireContext(), WebViewActivity::class.java)
                    intent.putExtra("url", "https://app.example/api/static/payment/payment_agreement_vv.html")
                    intent.putExtra("title", "支付协议")
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(fragment.requireContext(), "无法打开支付协议", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                // Any kind other than 0 takes this branch.
                val fragment = fragment as MembershipSubscriptionFragment
                try {
                    val intent = Intent(fragment.requireContext(), WebViewActivity::class.java)
                    intent.putExtra("url", "https://app.example/api/static/payment/payment_agreement_vv.html")
                    intent.putExtra("title", "支付协议")
                    fragment.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(fragment.requireContext(), "无法打开支付协议", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    override fun updateDrawState(paint: TextPaint) {
        when (kind) {
            0 -> {
                // The super call applies the default link styling first, so the colour and
                // underline set after it replace that default.
                super.updateDrawState(paint)
                paint.color = ContextCompat.getColor((fragment as MembershipPayPerUseFragment).requireContext(), R.color.primary_blue)
                paint.isUnderlineText = false
            }
            else -> {
                super.updateDrawState(paint)
                paint.color = ContextCompat.getColor((fragment as MembershipSubscriptionFragment).requireContext(), R.color.primary_blue)
                paint.isUnderlineText = false
            }
        }
    }
}
