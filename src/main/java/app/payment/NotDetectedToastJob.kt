/*
 * Shows a short toast; PaymentStatusChecker runs it when the order data is missing or its status
 * is not PAID.
 */
package app.payment

import android.widget.Toast
import com.solvenia.vv.ui.payment.PaymentActivity

/** 支付未成功时显示 Toast */
class NotDetectedToastJob(private val activity: PaymentActivity) {
    fun run() {
        Toast.makeText(activity, "未检测到支付", Toast.LENGTH_SHORT).show()
    }
}
