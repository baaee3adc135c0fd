/*
 * Hosts a payment page in a WebView and turns its outcome into analytics events, a local unlock
 * flag and a membership refresh. onCreate reads the intent extras and registers this activity as
 * paymentHelper.paymentService. It installs the AndroidApp bridge and PaymentWebViewClient, then
 * loads either a server-supplied URL or HTML, or a page URL it builds itself with an extra
 * AndroidPayment bridge. The ServiceCallbacks methods onPaymentSucceeded and onPaymentFailed set
 * paymentResultReported, and onBackPressed reads that flag to decide whether to warn. onDestroy
 * takes the WebView apart step by step, with each step in its own try so that one failure does not
 * skip the rest.
 */
package com.solvenia.vv.ui.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.voice.AuthTokenStore
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import com.bumptech.glide.g_2
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.UserInfoDTO
import com.solvenia.vv.databinding.ActivityPaymentBinding
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.service.PaymentService.PaymentJSInterface
import com.solvenia.vv.service.QuickNoteManager
import com.solvenia.vv.service.ServiceCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import app.payment.PaymentJsBridge
import app.payment.PaymentWebViewClient
import retrofit2.Response
import java.net.URLEncoder

class PaymentActivity : AppCompatActivity(), ServiceCallbacks {

    /**
     * Assigned in onCreate, and every lifecycle method below assumes it is set. It is internal so
     * code in the same module that holds this activity can reach the views.
     */
    internal lateinit var binding: ActivityPaymentBinding
    /**
     * Null when the caller passes no userId extra; the result callbacks then enqueue no events.
     */
    private var userId: String? = null
    private var productId: String? = null
    /**
     * Defaults to 0.0 when the extra is missing, so the header shows ¥0.00.
     */
    private var amount: Double = 0.0
    private var productName: String? = null
    /**
     * When non-blank, it takes precedence over building the page URL from the product extras.
     */
    private var paymentUrl: String? = null
    /** 是否已收到支付成功/失败回调 */
    var paymentResultReported = false

    /**
     * Koin's inject() delegate resolves on first access, not at construction.
     */
    val paymentHelper: QuickNoteManager by inject()

    val eventTracker: EventReportService by inject()

    val paymentChecker: AuthTokenStore by inject()

    /**
     * Kept as a Lazy rather than a delegate, so the API service is resolved through .value only
     * when refreshMembershipAfterPayment actually runs past its login check.
     */
    val lazyDependency: Lazy<QuickNoteApiService> = inject()
    
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // 设置 Toolbar 为 ActionBar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Routes the toolbar arrow through onBackPressed, so WebView history is walked before the
        // screen closes.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        
        // 从 Intent 获取参数
        // 优先尝试获取直接支付链接
        paymentUrl = intent.getStringExtra("paymentUrl")
        
        // 事件上报及生成支付页面所需的参数
        userId = intent.getStringExtra("userId")
        productId = intent.getStringExtra("productId")
        amount = intent.getDoubleExtra("amount", 0.0)
        productName = intent.getStringExtra("productName")
        
        // From here paymentHelper holds references to this activity. Its showPopupSoftInputMode
        // lambda closes the screen whenever it is invoked.
        paymentHelper.paymentService = this
        paymentHelper.showPopupSoftInputMode = { finish() }
        
        // 配置 WebView
        val webSettings = binding.webView.settings
        webSettings.apply {
            javaScriptEnabled = true  // 支付页面需要 JavaScript
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }
        
        // 添加 JavaScript 接口，供支付页面调用
        binding.webView.addJavascriptInterface(PaymentJsBridge(this), "AndroidApp")
        
        // 设置 WebViewClient
        binding.webView.webViewClient = PaymentWebViewClient(this)
        
        // 显示商品信息
        val displayName = if (!productName.isNullOrBlank()) productName!! else "按次购买"
        // A missing or blank productName shows the fixed label instead.
        binding.textProductName.text = displayName
        // Always two decimals: an amount of 12.5 shows as ¥12.50.
        binding.textAmount.text = String.format("¥%.2f", amount)
        
        // 判断是直接加载支付链接还是需要动态生成
        if (!paymentUrl.isNullOrBlank()) {
            // 直接加载支付链接
            var urlToLoad = paymentUrl!!.trim()

            // 检查是否是HTML内容（以<form>、<html>等标签开头）
            if (urlToLoad.startsWith("<") || urlToLoad.startsWith("<!DOCTYPE") || urlToLoad.startsWith("<html") || urlToLoad.startsWith("<form")) {
                // 处理HTML内容
                binding.webView.loadDataWithBaseURL("https://openapi.alipay.com", urlToLoad, "text/html", "UTF-8", null)
            } else if (urlToLoad.contains("wx.tenpay.com") && !urlToLoad.contains("redirect_url")) {
                // 微信支付 H5：服务端未填 redirect_url 时补上回跳地址
                val returnUrl = "https://api.example/api/v2/payments/wechat-return"
                // A URL that already has a query gets &redirect_url=…, and one without a query
                // gets ?redirect_url=….
                val sep = if (urlToLoad.contains("?")) "&" else "?"
                // The return URL is percent-encoded, so its colon and slashes stay inside the
                // single redirect_url value.
                urlToLoad = urlToLoad + sep + "redirect_url=" + URLEncoder.encode(returnUrl, "UTF-8")
                binding.webView.loadUrl(urlToLoad)
            } else {
                // 直接加载URL
                binding.webView.loadUrl(urlToLoad)
            }
        } else {
            // 构建支付页面 URL
            val finalUserId = userId ?: ("guest_" + f_2.q(this))
            // finalUserId falls back to a guest id, but product id and name have no fallback.
            val finalProductId = productId
            val finalProductName = productName
            
            // Without a product id or name there is nothing to build. onCreate returns with the
            // WebView left empty, while paymentHelper and both bridges set up above stay in place.
            if (finalProductId == null || finalProductName == null) {
                return
            }
            
            // 仅用户已登录时上报「点击支付-确认支付」
            if (paymentChecker.isLoggedIn()) {
                (userId)?.let { uid ->
                    eventTracker.enqueueEvent("点击支付-确认支付", "PaymentActivity", mapOf("productId" to finalProductId, "amount" to amount, "productName" to finalProductName), uid)
                }
            }

            // Pairs are joined in mapOf insertion order. Only the values are URL-encoded, so a
            // productName with spaces or "&" stays inside its own field. amount uses
            // Double.toString, so 12.5 is sent as "12.5". The timestamp is in milliseconds.
            val paymentPageUrl = "https://your-payment-domain.com/payment?" + mapOf("userId" to finalUserId, "udid" to f_2.q(paymentHelper.context), "productId" to finalProductId, "amount" to amount.toString(), "productName" to finalProductName, "timestamp" to System.currentTimeMillis().toString()).entries.joinToString("&") { "${it.key}=${URLEncoder.encode("${it.value}", "UTF-8")}" }
            
            // 添加 JavaScript 接口，供支付页面调用
            binding.webView.addJavascriptInterface(PaymentJSInterface(paymentHelper), "AndroidPayment")
            
            // 加载支付页面
            binding.webView.loadUrl(paymentPageUrl)
        }
    }
    
    /**
     * Back first walks WebView history; only at the first page does it leave the screen.
     */
    override fun onBackPressed() {
        // 返回按钮：如果WebView可以返回，则返回上一页；否则退出Activity
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // 已登录但未收到成功/失败回调时提示
            if (!paymentResultReported && paymentChecker.isLoggedIn()) {
                // Guests never see this warning, and neither does anyone after either result
                // callback has fired.
                Toast.makeText(this, "未检测到支付", Toast.LENGTH_SHORT).show()
            }
            // Finishes the activity through the default handling.
            super.onBackPressed()
        }
    }
    
    override fun onResume() {
        super.onResume()
        // 检查 WebView 状态，避免在 Activity 结束时操作 WebView
        try {
            // Skips the call once the activity is finishing or destroyed, so a WebView being torn
            // down is not resumed.
            if (!isFinishing && !isDestroyed) {
                binding.webView.onResume()
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[PaymentActivity] WebView onResume 失败", e)
        }
    }
    
    override fun onPause() {
        super.onPause()
        // 检查 WebView 状态，避免在 Activity 结束时操作 WebView
        try {
            if (!isFinishing && !isDestroyed) {
                binding.webView.onPause()
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[PaymentActivity] WebView onPause 失败", e)
        }
    }
    
    override fun onDestroy() {
        // Cleanup runs after super.onDestroy. The outer try only catches what the inner tries let
        // through.
        super.onDestroy()

        try {
            // 先停止 WebView
            try {
                // Pauses and then stops loading, so no page work is still running while the
                // clients are swapped and content is cleared.
                binding.webView.onPause()
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] WebView onPause in onDestroy 失败", e)
            }

            try {
                binding.webView.stopLoading()
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] WebView stopLoading 失败", e)
            }

            // 清理 JavaScript 接口
            try {
                // Detaches the AndroidApp bridge, which was built with this activity.
                binding.webView.removeJavascriptInterface("AndroidApp")
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] 移除 JavaScript 接口失败", e)
            }

            // 清理 WebViewClient 与 WebChromeClient
            try {
                // A plain WebViewClient replaces PaymentWebViewClient, which holds this activity,
                // so later navigation events no longer reach it.
                binding.webView.webViewClient = WebViewClient()
                binding.webView.webChromeClient = null
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] 清理 WebViewClient 失败", e)
            }

            // 清空 WebView 内容
            try {
                binding.webView.clearHistory()
                binding.webView.clearCache(true)
                // Loads an empty page after history and cache are cleared, leaving no payment
                // content rendered.
                binding.webView.loadUrl("about:blank")
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] 清理 WebView 内容失败", e)
            }

            // 先从父容器中移除（如果有）
            try {
                val parent = binding.webView.parent
                if (parent is ViewGroup) {
                    // The view is detached from its parent before destroy(), so the hierarchy
                    // holds no reference to a destroyed WebView.
                    parent.removeView(binding.webView)
                }
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] 移除 WebView 父容器失败", e)
            }

            // 最后销毁 WebView
            try {
                // destroy() comes last because no WebView call is valid after it.
                binding.webView.destroy()
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] 销毁 WebView 失败", e)
            }

            // 清理动画
            try {
                binding.root.clearAnimation()
            } catch (e: Exception) {
                Log.e("QuickNote", "[PaymentActivity] 清理动画失败", e)
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[PaymentActivity] 清理资源失败", e)
        }
    }

    /**
     * Guests return at once. The current user is fetched on IO. The cache job runs on Main only
     * when the HTTP call succeeds with a body whose code is 200 and whose data is non-null; any
     * other outcome does nothing. Exceptions are logged and not rethrown.
     */
    suspend fun refreshMembershipAfterPayment() {
        if (!paymentChecker.isLoggedIn()) return
        try {
            val response: Response<ApiResponse<UserInfoDTO>> = withContext(Dispatchers.IO) {
                lazyDependency.value.getCurrentUserInfo()
            }
            if (response.isSuccessful && response.body() != null) {
                val api = response.body()!!
                if (api.code == 200 && api.data != null) {
                    // The DTO is passed to g_2.r, and its result is what the cache job receives.
                    val user: User = g_2.r(api.data!!)
                    withContext(Dispatchers.Main) {
                        app.payment.CacheSubscriptionJob(this@PaymentActivity, user).run()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[PaymentActivity] 支付成功后刷新会员类型失败", e)
        }
    }

    /** The cashier page asks whether the order was paid; "paid" runs the order check. */
    fun showPaymentConfirmDialog(orderNo: String) {
        // Inflated with no parent because the dialog supplies the container.
        val view = layoutInflater.inflate(com.solvenia.vv.R.layout.dialog_payment_confirm, null)
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(view).create()
        // "Not paid" only closes the dialog; no check runs.
        view.findViewById<android.view.View>(com.solvenia.vv.R.id.btn_not_paid).setOnClickListener { dialog.dismiss() }
        view.findViewById<android.view.View>(com.solvenia.vv.R.id.btn_paid).setOnClickListener {
            dialog.dismiss()
            // The order check runs on IO inside lifecycleScope, so it is cancelled if the activity
            // is destroyed first.
            lifecycleScope.launch(Dispatchers.IO) { app.payment.PaymentStatusChecker(this@PaymentActivity, orderNo).run() }
        }
        dialog.show()
    }

    /**
     * Marks the result as reported, logs an event when a userId exists, shows the message, returns
     * RESULT_CANCELED to the caller and closes the screen.
     */
    override fun onPaymentFailed(errorMessage: String) {
        Log.e("QuickNote", "[PaymentActivity] 支付失败回调: $errorMessage")
        paymentResultReported = true
        userId?.let { uid ->
            eventTracker.enqueueEvent("点击支付-支付失败", "PaymentActivity", mapOf("errorMessage" to errorMessage, "productId" to (productId ?: "")), uid)
        }
        Toast.makeText(this, "支付失败: $errorMessage", Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Unlike onPaymentFailed, this neither sets a result nor finishes. The screen stays open while
     * the refresh runs.
     */
    override fun onPaymentSucceeded(orderId: String, amount: Double) {
        paymentResultReported = true
        userId?.let { uid ->
            eventTracker.enqueueEvent("点击支付-支付成功", "PaymentActivity", mapOf("orderId" to orderId, "amount" to amount, "productId" to (productId ?: "")), uid)
        }
        val pn = productName ?: "vip"
        // The purchase report below converts back and truncates: 9.99 gives 999 cents, then 9.99,
        // then 9 as an Int.
        val amountCents = (amount * 100).toLong()
        // 上报付费转化事件
        if (e_2.b_3) {
            try {
                val currency = "CNY"
                // The currency is fixed to CNY here, so the symbol argument is always "¥".
                ConvertReportHelper.onEventPurchase("vip", pn, orderId, (amountCents / 100.0).toInt(), "alipay", if (currency == "CNY") "¥" else currency, true, 1)
            } catch (e: Exception) {
                Log.e("TTAttributionManager", "上报付费事件失败: ${e.message}", e)
            }
        }
        // Clears the stored voice-id list and sets the unlock flag in one edit. apply() writes
        // asynchronously.
        getSharedPreferences("tts_free_synthesis", MODE_PRIVATE).edit().remove("tts_free_synthesis_completed_voice_ids").putBoolean("tts_free_synthesis_unlocked", true).apply()
        // Launches on the main dispatcher; the refresh switches to IO itself for the network call.
        lifecycleScope.launch {
            refreshMembershipAfterPayment()
        }
    }
}
