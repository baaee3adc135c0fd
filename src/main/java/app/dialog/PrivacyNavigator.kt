/*
 * Opens a URL in WebViewActivity, passing the URL and a title derived from substrings of it;
 * runCatching swallows any exception from building or starting the intent.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.web.WebViewActivity

/**
 * 隐私协议导航器
 */
class PrivacyNavigator(context: MainActivity) {

    val context: Context = context

    fun openWebPage(url: String) {
        runCatching {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", when {
                // Rules are checked top to bottom and the first match wins; for example, a URL
                // ending in privacy_vv.html gets 隐私协议, and an unmatched URL falls back to 用户协议.
                url.contains("privacy_jimi") || url.contains("privacy_vivo") || url.contains("privacy_vv") || url.contains("privacy_policy") -> "隐私协议"
                url.contains("personal_info_list") -> "个人信息收集清单"
                url.contains("payment_agreement") -> "支付协议"
                else -> "用户协议"
            })
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
