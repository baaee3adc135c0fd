package com.solvenia.vv.service

import android.util.Log
import android.webkit.JavascriptInterface
import com.bumptech.glide.f_2
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * PaymentService — JSBridge handler for payment callbacks from the payment WebView.
 *
 * JS-callable methods:
 *   checkLoginStatus()   → Boolean
 *   onPaymentSuccess(orderId, amount)
 *   onPaymentCanceled()
 *   onPaymentFailed(errorMessage)
 *   getDeviceInfo()      → JSON string
 */
class PaymentService {

    /**
     * JSBridge interface for the payment WebView.
     */
    class PaymentJSInterface(private val manager: QuickNoteManager) {

        @JavascriptInterface
        fun checkLoginStatus(): Boolean {
            val loggedIn = manager.tokenManager.isLoggedIn()
            // Not logged in: run the callback on the main thread
            if (!loggedIn) {
                CoroutineScope(Dispatchers.Main).launch {
                    com.solvenia.vv.service.RunCallbackJob(manager).run()
                }
            }
            return loggedIn
        }

        @JavascriptInterface
        fun onPaymentSuccess(orderId: String, amount: Double) {
            CoroutineScope(Dispatchers.Main).launch {
                com.solvenia.vv.service.PaymentAmountJob(manager, orderId, amount).run()
            }
        }

        @JavascriptInterface
        fun onPaymentCanceled() {
            CoroutineScope(Dispatchers.Main).launch {
                com.solvenia.vv.service.PaymentCancelJob(manager).run()
            }
        }

        @JavascriptInterface
        fun onPaymentFailed(errorMessage: String) {
            Log.e("QuickNote", "[PaymentService] 支付失败: $errorMessage")
            CoroutineScope(Dispatchers.Main).launch {
                com.solvenia.vv.service.PaymentTextJob(manager, errorMessage).run()
            }
        }

        @JavascriptInterface
        fun getDeviceInfo(): String {
            // Return device info as JSON for WebView JS
            val info = mapOf(
                "udid" to f_2.q(manager.context),
                "deviceModel" to f_2.h(),
                "systemVersion" to f_2.p(),
                "appVersion" to f_2.f(manager.context)
            )
            return Gson().toJson(info)
        }
    }
}
