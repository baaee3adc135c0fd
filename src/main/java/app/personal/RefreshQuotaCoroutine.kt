/*
 * Refreshes the quota panel on the personal-center fragment, dimming it and showing a progress
 * indicator during the fetch. Logged-out users get an empty quota and no network call. Otherwise
 * the quota manager's result is shown, and a forced refresh clears the persisted needs-refresh
 * flag. On failure the panel falls back to the locally cached quota, then to none, and the
 * original error is passed to loadQuota.
 */
package app.personal

import android.content.Context
import android.util.Log
import android.view.View
import com.solvenia.vv.ui.personal.PersonalCenterFragment
import java.util.concurrent.CancellationException

internal suspend fun PersonalCenterFragment.refreshQuota(forceRefresh: Boolean) {
    // Returns before any UI work when the view is gone, so a call after the view is destroyed does
    // nothing.
    if (binding == null) return
    // 未登录不拉取配额
    if (!authRepository.isLoggedIn()) {
        showQuota(null)
        hideLoadingState()
        return
    }
    binding?.let { binding ->
        binding.quotaProgress.visibility = View.VISIBLE
        binding.quotaContainer.alpha = 0.5f
    }
    try {
        try {
            val quotaInfo = quotaManager.updateQuotaAsync(forceRefresh)
            showQuota(quotaInfo)
            // The flag is cleared only after a successful forced fetch; a normal refresh or a
            // failure leaves it unchanged.
            if (forceRefresh) {
                requireContext().getSharedPreferences("quota_refresh_flags", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("quota_needs_refresh", false)
                    .apply()
            }
        } catch (exception: Exception) {
            // A cancellation skips logging and the fallback and is not rethrown; the finally block
            // still hides the loading state.
            if (exception !is CancellationException) {
                Log.e(
                    "PersonalCenterFragment",
                    "\u914d\u989d\u4fe1\u606f\u62c9\u53d6\u5931\u8d25\uff0c\u964d\u7ea7\u672c\u5730\u5feb\u7167",
                    exception
                )
                // 远端拉取失败时改用本地快照
                try {
                    val cachedInfo = quotaManager.fetchQuotaInfoAsync()
                    showQuota(cachedInfo)
                } catch (e: Exception) {
                    // If the cache read also fails, the panel shows an empty quota.
                    showQuota(null)
                }
                // loadQuota receives the remote failure, not any error from the cache read.
                loadQuota(exception)
            }
        }
    } finally {
        hideLoadingState()
    }
}
