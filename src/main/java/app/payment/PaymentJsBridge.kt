package app.payment

import android.webkit.JavascriptInterface
import com.solvenia.vv.ui.payment.PaymentActivity

/** JavaScript 接口桥接类 */
class PaymentJsBridge(private val activity: PaymentActivity) {

    @JavascriptInterface
    fun getToken(): String {
        return activity.paymentChecker.prefs.getString("access_token", null) ?: ""
    }

    @JavascriptInterface
    fun showPaymentConfirmDialog(orderNo: String) {
        activity.runOnUiThread {
            activity.showPaymentConfirmDialog(orderNo)
        }
    }
}
