/*
 * Refreshes the quota, then clears the `quota_needs_refresh` preference flag.
 */
package app.tasks

import com.solvenia.vv.ui.MainActivity

import android.util.Log

/**
 * 配额信息刷新任务。
 *
 * <p>刷新配额信息，成功后清除本地的配额刷新标记。</p>
 */
class QuotaRefreshTask(private val activity: MainActivity) {

    /**
     * 刷新配额并清除刷新标记。
     */
    suspend fun run() {
        try {
            activity.quotaManager.updateQuotaAsync(true)
            // 清除刷新标记
            val prefs = activity.getSharedPreferences("quota_refresh_flags", android.content.Context.MODE_PRIVATE)
            // This line runs only if updateQuotaAsync returned without throwing. A failed refresh
            // leaves the flag as it was. apply() writes the change asynchronously.
            prefs.edit().putBoolean("quota_needs_refresh", false).apply()
        } catch (e: Exception) {
            Log.e("MainActivity", "配额信息刷新失败", e)
        }
    }
}
