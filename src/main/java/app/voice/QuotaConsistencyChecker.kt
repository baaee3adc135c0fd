/*
 * Compares the voice and document usage counters cached in the QuotaManager's prefs with the
 * device quota from its apiService. When either differs, the server's values replace the local
 * ones and last_sync_time is stamped. It returns true whenever the comparison ran, changed or not,
 * and false, with a log line, when not logged in, when the call fails or has no data, or on any
 * exception.
 */
package app.voice

import android.util.Log

class QuotaConsistencyChecker(private val manager: QuotaManager) {

    suspend fun checkConsistency(): Boolean {
        try {
            if (!manager.syncRepository.isLoggedIn()) return false

            val userId = manager.getUserId()
            try {
                val response = manager.apiService.getDeviceQuota(userId)
                if (!response.isSuccessful) {
                    Log.e("QuotaManagerV2", "数据一致性检查失败: response.code=${response.code()}")
                    return false
                }

                val quota = response.body()?.data
                if (quota == null) {
                    Log.e("QuotaManagerV2", "数据一致性检查失败: response.code=${response.code()}")
                    return false
                }
                val prefs = manager.prefs
                val localVoiceUsed = prefs.getLong("voice_used", 0)
                val localDocumentUsed = prefs.getInt("document_used", 0)

                val voiceDiff = localVoiceUsed - quota.voiceUsed
                val documentDiff = localDocumentUsed - quota.documentUsed

                // Only whether a difference is non-zero matters; local 120 against server 100
                // gives 20, and the server's 100 is written back.
                if (voiceDiff != 0L || documentDiff != 0) {
                    // 本地用量与服务端不一致时，以服务端为准
                    prefs.edit()
                        .putLong("voice_used", quota.voiceUsed)
                        .putInt("document_used", quota.documentUsed)
                        .putLong("last_sync_time", System.currentTimeMillis())
                        .apply()

                    quota.voiceUsed.toString()
                }
                return true
            } catch (e: Exception) {
                Log.e("QuotaManagerV2", "数据一致性检查异常", e)
                return false
            }
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "数据一致性检查异常", e)
            return false
        }
    }
}
