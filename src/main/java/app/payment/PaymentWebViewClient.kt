/*
 * Decides what the payment WebView does with each navigation. Callback URLs with the quicknote
 * scheme are parsed for orderId and status and handed to the activity. Wallet-app schemes are
 * opened through the system as ACTION_VIEW intents, and every other URL loads in the WebView. A
 * success callback does not report a result itself: it starts PaymentStatusChecker on an IO
 * coroutine with the order id, while failed or canceled callbacks call activity.onPaymentFailed at
 * once. The activity's paymentResultReported flag is the state that turns repeated callbacks into
 * no-ops.
 */
package app.payment

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.solvenia.vv.ui.payment.PaymentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentWebViewClient(val activity: PaymentActivity) : WebViewClient() {
    
    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        super.onPageStarted(view, url, favicon)
        val message = "开始加载支付页面: $url"
    }
    
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        val message = "支付页面加载完成: $url"
    }
    
    /**
     * Returning true drops the navigation and false lets the WebView load it, so a null url is
     * simply loaded as usual.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url == null) return false
        
        if (url.startsWith("quicknote://")) {
            val message = "拦截支付回调scheme: $url"
            
            // 避免重复处理支付回调
            if (activity.paymentResultReported) {
                val message = "已收到支付结果，跳过重复处理: $url"
                // Still returns true, so a duplicate callback is consumed and never loaded as a
                // page.
                return true
            }
            
            try {
                val uri = Uri.parse(url)
                val orderId = uri.getQueryParameter("orderId")
                val status = uri.getQueryParameter("status")
                
                val message = "处理支付回调: orderId=$orderId, status=$status"
                
                // Only "success" with a non-blank orderId triggers verification; for example,
                // status=success with an empty orderId, or any unknown status, matches neither
                // branch and is consumed with no call.
                if (status == "success" && orderId != null && orderId.isNotBlank()) {
                    // The checker runs off the main thread, so this method returns true before
                    // verification finishes.
                    CoroutineScope(Dispatchers.IO).launch {
                        val checker = PaymentStatusChecker(activity, orderId)
                        checker.run()
                    }
                } else if (status == "failed" || status == "canceled") {
                    val statusText = if (status == "failed") "支付失败" else "支付已取消"
                    activity.onPaymentFailed(statusText)
                }
            } catch (e: Exception) {
                // A parse failure is only logged, and the URL is still consumed by the return true
                // below.
                Log.e("QuickNote", "[PaymentActivity] 解析支付回调URL失败", e)
            }
            return true
        }
        
        if (url.contains("alipay-return.html")) {
            val message = "检测到支付宝返回页面，让页面正常加载: $url"
            return false
        }
        
        if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://")) {
            val message = "尝试唤起第三方支付App: $url"
            
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            } catch (e: Exception) {
                val message = "唤起第三方支付App失败: $url"
                Log.e("QuickNote", "[PaymentActivity] $message", e)
                // If no app can handle the scheme, startActivity throws and this toast is shown;
                // the true below still stops the WebView from loading the raw scheme.
                android.widget.Toast.makeText(activity, "无法唤起支付App，请确认已安装微信/支付宝", android.widget.Toast.LENGTH_SHORT).show()
            }
            return true
        }
        
        return false
    }
}
