/*
 * Refreshes the quota once after a login, passing true to updateQuotaAsync.
 */
package app.tasks

import com.solvenia.vv.ui.MainActivity

import android.util.Log

/**
 * 登录成功后的配额刷新任务。
 *
 * <p>执行时机：用户成功登录后。</p>
 */
class LoginQuotaRefreshTask(private val activity: MainActivity) {

    /**
     * 刷新配额。
     */
    suspend fun run() {
        try {
            // This suspends until updateQuotaAsync returns or throws.
            activity.quotaManager.updateQuotaAsync(true)
        } catch (e: Exception) {
            // 配额刷新失败仅记录日志
            Log.e("MainActivity", "刚登录配额刷新失败", e)
        }
    }
}
