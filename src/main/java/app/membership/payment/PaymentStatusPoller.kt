/*
 * Runs one payment status check for the activity's note: it does nothing without a noteId, queries
 * on the IO dispatcher, and resets the order state on Main only for a "PAID" result. Any other
 * result or any exception leaves the state unchanged.
 */
package app.membership.payment

import com.solvenia.vv.data.api.SinglePaymentStatusResponse
import com.solvenia.vv.ui.membership.MembershipActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaymentStatusPoller(
    private val activity: MembershipActivity,
) {
    suspend operator fun invoke() {
        try {
            if (activity.noteId == null) return

            val response = withContext(Dispatchers.IO) {
                activity.queryPaymentStatus()
            }
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                // If the data is missing or of another type, the `as?` cast gives null and the
                // check ends quietly.
                val result = response.body()?.data as? SinglePaymentStatusResponse ?: return
                if (result.singlePaymentStatus == "PAID") {
                    withContext(Dispatchers.Main) {
                        activity.resetOrderState()
                    }
                }
            }
        } catch (e: Exception) {
            // A failed status check is ignored.
        }
    }
}
