package app.payment

import android.net.Uri
import android.webkit.JavascriptInterface
import com.solvenia.vv.di.apiBaseUrl
import com.solvenia.vv.ui.payment.PaymentActivity

/** JavaScript 接口桥接类 */
class PaymentJsBridge(private val activity: PaymentActivity) {

    @JavascriptInterface
    fun getToken(): String {
        // Only pages of the app's own server get the token, not the payment providers' pages.
        val page = java.util.concurrent.FutureTask { activity.binding.webView.url }.also { activity.runOnUiThread(it) }.get()
        if (Uri.parse(page ?: "").host != Uri.parse(apiBaseUrl()).host) return ""
        return activity.paymentChecker.prefs.getString("access_token", null) ?: ""
    }

    @JavascriptInterface
    fun showPaymentConfirmDialog(orderNo: String) {
        activity.runOnUiThread {
            activity.showPaymentConfirmDialog(orderNo)
        }
    }
}
