/*
 * Fetches text-to-speech usage for a logged-in user and copies its used, total and remaining
 * counts into a TextToSpeechQuota. Each unmet condition gives null: not logged in, an HTTP failure
 * or empty body, a body code other than 200 or no data, a missing textToSpeech section, or any
 * exception.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.repository.TextToSpeechQuota

/**
 * 文字转语音使用量查询器
 */
class TtsQuotaFetcher(
    private val manager: QuotaManager
) {
    /**
     * 获取文字转语音配额
     */
    suspend fun fetch(): TextToSpeechQuota? {
        return try {
            // 如果未登录，返回null
            if (!manager.syncRepository.value.isLoggedIn()) {
                return null
            }

            val response = manager.apiService.value.getTextToSpeechQuotaInfo()
            
            if (response.isSuccessful && response.body() != null) {
                val result = response.body()!!
                
                // Success needs both a successful HTTP status and a body code of 200.
                if (result.code == 200 && result.data != null) {
                    val quotaInfo = result.data!!
                    val ttsQuota = quotaInfo.textToSpeech
                    if (ttsQuota != null) {
                        val quota = TextToSpeechQuota(
                            used = ttsQuota.used,
                            total = ttsQuota.total,
                            remaining = ttsQuota.remaining
                        )
                        quota
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                // The error body is read and discarded before returning null.
                response.errorBody()?.string()
                null
            }
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "❌ 获取文字转语音配额异常: ${e.message}", e)
            null
        }
    }
}
