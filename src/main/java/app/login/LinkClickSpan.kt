/*
 * Provides a clickable text span for the code-login screen that opens either the user agreement or
 * the privacy policy in WebViewActivity. It draws the link text in the primary blue without an
 * underline. onClick reads the URL config from the activity's view model and falls back to a fixed
 * URL when the config or its entry is missing or blank. It then passes url and title extras. A
 * launch failure is logged and shown as a toast instead of being thrown.
 */
package app.login

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.CodeLoginActivity
import com.solvenia.vv.ui.web.WebViewActivity

/**
 * index picks the page: 0 and 2 open the privacy policy, while 1 and any other value open the user
 * agreement.
 */
class LinkClickSpan(
    private val activity: CodeLoginActivity,
    private val index: Int,
) : ClickableSpan() {
    override fun onClick(view: View) {
        if (index != 0) {
            if (index == 1) {
                val urlConfig = activity.viewModel.getUrlConfig()
                // The fallback URL is used when getUrlConfig returns null, when userAgreement is
                // null, or when it is empty or only whitespace.
                val userAgreementUrl = urlConfig?.let {
                    it.userAgreement
                        ?.takeIf { url -> url.isNotBlank() }
                        ?: "https://app.example/api/static/payment/user_agreement_vv.html"
                } ?: "https://app.example/api/static/payment/user_agreement_vv.html"
                // Any exception from startActivity is caught here, logged under the QuickNote tag
                // and reported with a short toast, so the click does not propagate it.
                try {
                    val next = Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", userAgreementUrl)
                        putExtra("title", "用户协议")
                    }
                    activity.startActivity(next)
                } catch (error: Exception) {
                    android.util.Log.e(
                        "QuickNote",
                        "[CodeLoginActivity] 打开用户协议页面失败",
                        error,
                    )
                    Toast.makeText(activity, "打开用户协议页面失败", Toast.LENGTH_SHORT).show()
                }
                return
            }
            if (index == 2) {
                val urlConfig = activity.viewModel.getUrlConfig()
                // The same fallback rule applies to privacyPolicy: a null config, a null entry or
                // a blank entry all give the fixed URL.
                val privacyPolicyUrl = urlConfig?.let {
                    it.privacyPolicy
                        ?.takeIf { url -> url.isNotBlank() }
                        ?: "https://app.example/api/static/payment/privacy_vv.html"
                } ?: "https://app.example/api/static/payment/privacy_vv.html"
                try {
                    val next = Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", privacyPolicyUrl)
                        putExtra("title", "隐私政策")
                    }
                    activity.startActivity(next)
                } catch (error: Exception) {
                    android.util.Log.e(
                        "QuickNote",
                        "[CodeLoginActivity] 打开隐私政策页面失败",
                        error,
                    )
                    Toast.makeText(activity, "打开隐私政策页面失败", Toast.LENGTH_SHORT).show()
                }
                return
            }
            // Indices other than 0, 1 and 2 reach here and get the same user-agreement page as
            // index 1.
            val urlConfig = activity.viewModel.getUrlConfig()
            val userAgreementUrl = urlConfig?.let {
                it.userAgreement
                    ?.takeIf { url -> url.isNotBlank() }
                    ?: "https://app.example/api/static/payment/user_agreement_vv.html"
            } ?: "https://app.example/api/static/payment/user_agreement_vv.html"
            try {
                val next = Intent(activity, WebViewActivity::class.java).apply {
                    putExtra("url", userAgreementUrl)
                    putExtra("title", "用户协议")
                }
                activity.startActivity(next)
            } catch (error: Exception) {
                android.util.Log.e(
                    "QuickNote",
                    "[CodeLoginActivity] 打开用户协议页面失败",
                    error,
                )
                Toast.makeText(activity, "打开用户协议页面失败", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // Index 0 reaches here and opens the privacy policy, the same page as index 2.
        val urlConfig = activity.viewModel.getUrlConfig()
        val privacyPolicyUrl = urlConfig?.let {
            it.privacyPolicy
                ?.takeIf { url -> url.isNotBlank() }
                ?: "https://app.example/api/static/payment/privacy_vv.html"
        } ?: "https://app.example/api/static/payment/privacy_vv.html"
        try {
            val next = Intent(activity, WebViewActivity::class.java).apply {
                putExtra("url", privacyPolicyUrl)
                putExtra("title", "隐私政策")
            }
            activity.startActivity(next)
        } catch (error: Exception) {
            android.util.Log.e(
                "QuickNote",
                "[CodeLoginActivity] 打开隐私政策页面失败",
                error,
            )
            Toast.makeText(activity, "打开隐私政策页面失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun updateDrawState(paint: TextPaint) {
        // super runs first to apply the default link styling. The color is then replaced and the
        // underline that super turned on is switched off.
        super.updateDrawState(paint)
        paint.color = ContextCompat.getColor(activity, R.color.primary_blue)
        paint.isUnderlineText = false
    }
}
