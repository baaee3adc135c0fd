/*
 * Asks the server to clear the device quota for the current user. Only on a successful response
 * does it wipe the stored user id, login flag and cached quota. It returns whether that succeeded,
 * and any exception yields false.
 */
package app.voice

import android.util.Log

class LogoutQuotaClearer(private val session: QuotaManager) {

    suspend fun clearQuota(): Boolean {
        return try {
            val userId = session.getUserId()
            val response = session.apiService.clearDeviceQuota(userId)

            // An unsuccessful response leaves local login state untouched.
            if (response.isSuccessful) {
                // 清空用户相关数据
                session.prefs.edit().putString("user_id", null).putBoolean("is_logged_in", false).apply()
                session.clearCachedQuota()
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "退出登录时配额清空失败", e)
            false
        }
    }
}
