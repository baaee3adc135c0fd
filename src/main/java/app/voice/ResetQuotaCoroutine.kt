/*
 * Asks the server to reset quota on the IO dispatcher and yields true only when the reset call
 * returns a successful response. The is_logged_in flag in quotaManager.prefs picks the target: the
 * stored backend user_id when logged in, else the id from getUserId. A missing user_id, an HTTP
 * failure or any thrown exception all yield false; every case except the missing id is logged.
 */
package app.voice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Resets the quota on the server: the user quota when logged in, otherwise the device quota.
 */
suspend fun resetQuotaCoroutine(quotaManager: QuotaManager) = withContext(Dispatchers.IO) {
    try {
        val prefs = quotaManager.prefs
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)
        val deviceId = quotaManager.getUserId()

        if (isLoggedIn) {
            // Logged in: reset user quota
            val backendUserId = prefs.getString("user_id", null) ?: return@withContext false

            // toLong throws NumberFormatException on a non-numeric stored id, and the catch below
            // turns that into false.
            val response = quotaManager.apiService
                .resetUserQuota(backendUserId.toLong())

            if (response.isSuccessful) {
                return@withContext true
            } else {
                android.util.Log.e(
                    "QuotaManagerV2",
                    "用户配额重置同步失败: ${response.code()}"
                )
                return@withContext false
            }
        } else {
            // Not logged in: reset device quota
            val response = quotaManager.apiService
                .resetDeviceQuota(deviceId)

            if (response.isSuccessful) {
                return@withContext true
            } else {
                android.util.Log.e(
                    "QuotaManagerV2",
                    "设备配额重置同步失败: ${response.code()}"
                )
                return@withContext false
            }
        }
    } catch (e: Exception) {
        android.util.Log.e("QuotaManagerV2", "配额重置同步异常", e)
        return@withContext false
    }
}
