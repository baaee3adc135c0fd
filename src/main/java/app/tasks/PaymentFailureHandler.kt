/*
 * Shows a short toast when a payment fails, using the activity as toast context.
 */
package app.tasks

import android.widget.Toast
import com.solvenia.vv.ui.MainActivity

/**
 * 支付失败回调：提示"支付失败"。
 */
class PaymentFailureHandler(private val activity: MainActivity) {

    fun onPaymentFailure() {
        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show()
    }
}
