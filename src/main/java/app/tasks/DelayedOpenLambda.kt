/*
 * Waits on the activity's config manager with a 5000L argument, then runs a PaymentMethod built
 * from the activity and bundle on the main thread.
 */
package app.tasks

import android.os.Bundle
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelayedOpenLambda(
    private val activity: MainActivity,
    private val bundle: Bundle
) {
    suspend fun invoke() {
        activity.configManager.waitForConfig(5000L)
        withContext(Dispatchers.Main) {
            PaymentMethod(activity, bundle)()
        }
    }
}
