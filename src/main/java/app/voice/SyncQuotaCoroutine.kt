package app.voice

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sync local usage to the server.
 * For non-logged-in users: voice usage is reported rounded up to the minute.
 */
suspend fun syncQuotaCoroutine(quotaManager: QuotaManager) = withContext(Dispatchers.IO) {
    // Any exception, including toLong() on a non-numeric user_id, is logged and returned as false.
    return@withContext try {
        val prefs = quotaManager.prefs
        val isLoggedIn = prefs.getBoolean("is_logged_in", false)
        val deviceId = quotaManager.getUserId()

        // The logged-in path transfers device usage to the user and never resets abnormal usage.
        if (isLoggedIn) {
            // Logged in: sync device usage to user quota
            val backendUserId = prefs.getString("user_id", null) ?: return@withContext false

            // deviceId is the user's id once logged in; the usage to move is the device's
            val response = quotaManager.apiService.syncDeviceToUser(quotaManager.getDeviceId(), backendUserId.toLong())

            if (response.isSuccessful) {
                return@withContext true
            } else {
                return@withContext false
            }
        } else {
            // Not logged in: report voice usage rounded up to the minute
            val normalVoiceUsed = prefs.getLong("normal_voice_used", 0L)
            val normalDocUsed = prefs.getInt("normal_document_used", 0)

            // Round up voice to nearest minute (60 seconds): 0 rounds to 0, 1-60 rounds to 60, 61-120 rounds to 120, ...
            val normalVoiceForServer = if (normalVoiceUsed > 0) {
                // Ceiling division, for example 61 s gives (61 + 59) / 60 = 2 minutes, reported as
                // 120 s.
                val minutes = (normalVoiceUsed + 59) / 60
                (minutes * 60).toLong()
            } else {
                0L
            }

            // Stays true when there is no voice usage to send, so abnormal usage is still reset
            // without any request.
            var normalSuccess = true

            // Sync normal voice usage (only when there is any)
            if (normalVoiceForServer > 0) {
                val normalResponse = quotaManager.apiService.updateDeviceQuota(
                    deviceId,
                    normalVoiceForServer.toInt()  // seconds
                )

                if (!normalResponse.isSuccessful) {
                    Log.e("QuotaManagerV2", "正常语音配额同步失败: response.code=${normalResponse.code()}, response.body=${normalResponse.body()}")
                    normalSuccess = false
                }
            }

            // Reset abnormal usage after successful sync
            if (normalSuccess) {
                // Skipped when the report failed, so abnormal usage is left untouched then.
                quotaManager.resetAbnormalUsage()
            }

            normalSuccess
        }
    } catch (e: Exception) {
        Log.e("QuotaManagerV2", "同步配额到服务端失败", e)
        false
    }

}
