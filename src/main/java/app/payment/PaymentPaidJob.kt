package app.payment

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.api.PaymentOrderResponse
import com.solvenia.vv.ui.payment.PaymentActivity
import kotlinx.coroutines.launch

/** The order check found the order paid: refresh the membership, then leave the cashier. */
class PaymentPaidJob(private val activity: PaymentActivity, private val orderNo: String, private val order: PaymentOrderResponse) {
    fun run() {
        activity.paymentResultReported = true
        activity.lifecycleScope.launch { PaymentSuccessUpdateJob(activity).run() }
    }
}
