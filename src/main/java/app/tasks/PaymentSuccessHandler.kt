/*
 * Shows a short toast when a payment succeeds, using the activity as toast context.
 */
package app.tasks

import android.widget.Toast
import com.solvenia.vv.ui.MainActivity

/**
 * 支付成功回调：提示"支付成功"。
 */
class PaymentSuccessHandler(private val activity: MainActivity) {

    fun onPaymentSuccess() {
        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show()
    }
}
