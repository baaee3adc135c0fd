/*
 * Asks the server for one order and picks a follow-up job from the outcome: PaymentPaidJob for a
 * PAID order, otherwise one of three toast jobs. Each job is run on the main thread.
 */
package app.payment

import android.util.Log
import com.solvenia.vv.ui.payment.PaymentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 检测支付状态 */
class PaymentStatusChecker(
    private val activity: PaymentActivity,
    private val orderNo: String
) {
    suspend fun run() {
        try {
            val apiService = activity.lazyDependency.value
            val response = apiService.getPaymentOrder(orderNo)

            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null && apiResponse.isSuccess()) {
                    val orderInfo = response.body()?.data
                    // Only the exact status string PAID counts; null data or any other status
                    // gives the not-detected toast.
                    if (orderInfo != null && orderInfo.status == "PAID") {
                        withContext(Dispatchers.Main) {
                            PaymentPaidJob(activity, orderNo, orderInfo).run()
                        }
                    } else {
                        withContext(Dispatchers.Main) { NotDetectedToastJob(activity).run() }
                    }
                } else {
                    withContext(Dispatchers.Main) { NotDetectedFallbackToastJob(activity).run() }
                }
            } else {
                withContext(Dispatchers.Main) { NotDetectedFallbackToastJob(activity).run() }
            }
        } catch (e: Exception) {
            // Exceptions from the request, or from a job run inside withContext, end here as a log
            // entry and a toast.
            Log.e("QuickNote", "[PaymentActivity] 确认支付状态失败", e)
            withContext(Dispatchers.Main) { ExceptionToastJob(activity).run() }
        }
    }
}
