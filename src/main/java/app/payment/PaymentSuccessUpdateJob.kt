/*
 * After a payment, waits for the activity to refresh membership, then runs PaymentSuccessHandler
 * on the main thread.
 */
package app.payment

import android.app.Activity
import android.util.Log
import com.solvenia.vv.ui.payment.PaymentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 支付成功后更新会员信息并刷新 UI */
class PaymentSuccessUpdateJob(private val activity: PaymentActivity) {
    suspend fun run() {
        try {
            // 先刷新会员信息（等待完成）
            activity.refreshMembershipAfterPayment()

            // 然后在主线程中更新 UI
            withContext(Dispatchers.Main) {
                PaymentSuccessHandler(activity).run()
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[PaymentActivity] 支付成功后更新会员信息失败", e)
            withContext(Dispatchers.Main) {
                PaymentSuccessToastJob(activity).run()
            }
            // If the refresh or the handler throws, the screen still closes with RESULT_OK, but
            // without going back to returnToActivity.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}
