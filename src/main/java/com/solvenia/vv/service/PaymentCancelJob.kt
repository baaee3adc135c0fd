/*
 * Cancels payment when the host has a session: it marks the result as reported, shows a short
 * toast, and finishes the screen with RESULT_CANCELED.
 */
package com.solvenia.vv.service

import android.app.Activity
import android.widget.Toast
import com.solvenia.vv.ui.payment.PaymentActivity

/**
 * 支付取消：标记取消、提示并以取消结果关闭支付页
 */
class PaymentCancelJob(private val host: QuickNoteManager) {
    fun run() {
        val session = host.paymentService
        if (session != null) {
            val activity = session as PaymentActivity
            // The flag is set before setResult and finish run.
            activity.paymentResultReported = true
            Toast.makeText(activity, "支付已取消", Toast.LENGTH_SHORT).show()
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }
}
