/*
 * Shows a short success toast; PaymentSuccessUpdateJob runs it when the membership refresh or the
 * success handling throws.
 */
package app.payment

import android.widget.Toast
import com.solvenia.vv.ui.payment.PaymentActivity

/** 仅显示 Toast（异常时） */
class PaymentSuccessToastJob(private val activity: PaymentActivity) {
    fun run() {
        Toast.makeText(activity, "支付成功！", Toast.LENGTH_SHORT).show()
    }
}
