/*
 * Shows the same short toast; PaymentStatusChecker runs it on an HTTP error, or when the body is
 * absent or not isSuccess.
 */
package app.payment

import android.widget.Toast
import com.solvenia.vv.ui.payment.PaymentActivity

/** 未检测到支付（fallback 响应时） */
class NotDetectedFallbackToastJob(private val activity: PaymentActivity) {
    fun run() {
        Toast.makeText(activity, "未检测到支付", Toast.LENGTH_SHORT).show()
    }
}
