/*
 * Shows a short "payment not detected" toast; PaymentStatusChecker runs it when checking the order
 * throws.
 */
package app.payment

import android.widget.Toast
import com.solvenia.vv.ui.payment.PaymentActivity

/** 异常时显示 Toast */
class ExceptionToastJob(private val activity: PaymentActivity) {
    fun run() {
        Toast.makeText(activity, "未检测到支付", Toast.LENGTH_SHORT).show()
    }
}
