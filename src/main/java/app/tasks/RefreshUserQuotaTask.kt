/*
 * Acts on a payment result string. Each outcome is reported through its own handler on the main
 * dispatcher. Only a success goes on to refresh quota, reload the user's membership into the local
 * cache and reset the stored quota refresh flag.
 */
package app.tasks

import android.content.Context
import app.voice.UserInfoCache
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.MainActivity
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RefreshUserQuotaTask(
    private val activity: MainActivity,
    private val status: String
) {
    suspend fun run() {
        // Only a successful result goes on to refresh quota and membership
        when (status.lowercase()) {
            "success" -> withContext(Dispatchers.Main) {
                PaymentSuccessHandler(activity).onPaymentSuccess()
            }
            "failed" -> {
                withContext(Dispatchers.Main) {
                    PaymentFailureHandler(activity).onPaymentFailure()
                }
                return
            }
            else -> {
                withContext(Dispatchers.Main) {
                    PaymentUnknownNotifier(activity).notifyUnknown()
                }
                return
            }
        }

        // Each refresh sits in its own try, so a failed quota update is logged and the membership
        // fetch still runs.
        try {
            activity.quotaManager.updateQuotaAsync(shouldRefresh = true)
        } catch (e: Exception) {
            Log.e("MainActivity", "配额信息刷新失败", e)
        }

        try {
            val response = activity.api.getCurrentUserInfo()
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                response.body()?.data?.let { userInfo ->
                    val userRepository = UserInfoCache.getInstance(activity)
                    // valueOf needs an exact constant name, so an unknown or differently cased
                    // memberType falls back to FREE.
                    val subscriptionType = try {
                        SubscriptionType.valueOf(userInfo.memberType)
                    } catch (e: IllegalArgumentException) {
                        SubscriptionType.FREE
                    }
                    userRepository.saveMembership(subscriptionType, userInfo.memberExpireTime)
                }
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "用户信息刷新失败", e)
        }

        // The flag is cleared after both steps, even when either one failed and was only logged.
        val sharedPref = activity.getSharedPreferences("quota_refresh_flags", Context.MODE_PRIVATE)
        sharedPref.edit().putBoolean("quota_needs_refresh", false).apply()
    }
}
