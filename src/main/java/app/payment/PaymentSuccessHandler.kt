/*
 * Closes the payment screen after a successful payment; PaymentSuccessUpdateJob calls it on the
 * main thread. Three intent extras decide the path: a single payment with a return target reopens
 * that activity by class name, and anything else sets RESULT_OK and finishes.
 */
package app.payment

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.payment.PaymentActivity

class PaymentSuccessHandler(private val activity: PaymentActivity) {

    fun run() {
        val isSinglePayment = activity.intent.getBooleanExtra("isSinglePayment", false)
        val returnToActivity = activity.intent.getStringExtra("returnToActivity")
        val noteId = activity.intent.getStringExtra("noteId")

        if (isSinglePayment && returnToActivity != null) {
            Toast.makeText(activity, "支付成功，已解锁当前操作", Toast.LENGTH_SHORT).show()
            try {
                // An unknown class name throws here, which skips the return and falls back to
                // RESULT_OK in the catch.
                val returnClass = Class.forName(returnToActivity)
                val intent = Intent(activity, returnClass).apply {
                    putExtra("paymentSuccess", true)
                    noteId?.let { putExtra("noteId", it) }
                    // CLEAR_TOP with SINGLE_TOP reuses an existing target instance and closes the
                    // activities above it.
                    flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                activity.startActivity(intent)
                activity.finish()
            } catch (e: Exception) {
                Log.e(
                    "QuickNote",
                    "[PaymentActivity] 返回原页面失败: returnToActivity=$returnToActivity",
                    e
                )
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
        } else {
            Toast.makeText(activity, "支付成功！", Toast.LENGTH_SHORT).show()
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
