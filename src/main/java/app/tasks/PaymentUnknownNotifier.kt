/*
 * Shows a short toast on the main activity saying the payment status is unknown.
 */
package app.tasks

import android.widget.Toast
import com.solvenia.vv.ui.MainActivity

class PaymentUnknownNotifier(
    private val activity: MainActivity,
) {

    suspend fun notifyUnknown() {
        Toast.makeText(activity, "支付状态未知", Toast.LENGTH_SHORT).show()
    }
}
