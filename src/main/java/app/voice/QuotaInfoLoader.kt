/*
 * Builds the quota snapshot for the document analysis screen by fetching it from the server. It
 * falls back to the QuotaManager's own values when not logged in, when the response is unusable,
 * or when anything throws. Users with the logged-in flag and a stored user id query the account
 * quota endpoint; others query the device quota by the manager's user id. A successful reply
 * becomes a QuotaInfo marked initialized.
 */
package app.voice

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.VoiceQuota

/**
 * 获取文档分析界面配额信息，读取成功时 isInitialized 为 true
 */
class QuotaInfoLoader(
    private val quotaManager: QuotaManager
) {
    suspend fun load(): QuotaInfo {
        return try {
            // If either held value is of another type, the cast throws and the catch below returns
            // quotaManager.getQuotaInfo().
            val authTokenStore = quotaManager.syncRepository.value as AuthTokenStore
            val prefs = quotaManager.prefs
            
            if (!authTokenStore.isLoggedIn()) {
                return quotaManager.reloadQuotaAsync()
            }
            
            val isLoggedIn = prefs.getBoolean("is_logged_in", false)
            val userId = quotaManager.getUserId()
            
            val apiService = quotaManager.apiService.value as QuickNoteApiService
            
            // The prefs flag and the stored user_id must both be present for the account endpoint;
            // if either is missing, the device endpoint is used instead.
            val response = if (isLoggedIn && prefs.getString("user_id", null) != null) {
                apiService.getQuotaInfo()
            } else {
                apiService.getDeviceQuota(userId)
            }
            
            if (response.isSuccessful && response.body()?.code == 200 && response.body()?.data != null) {
                val data = response.body()?.data as QuotaInfoResponse
                // TTS quota is set only when its total is positive; for example, a total of 0
                // leaves textToSpeech null, while 3 used of 10 gives 7 remaining.
                val tts = if (data.textToSpeechTotal > 0) {
                    TextToSpeechQuota(
                        used = data.textToSpeechUsed,
                        total = data.textToSpeechTotal,
                        remaining = data.textToSpeechTotal - data.textToSpeechUsed
                    )
                } else {
                    null
                } // TTS配额解析
                val realQuota = QuotaInfo(
                    voice = VoiceQuota(
                        used = data.voiceUsed,
                        total = data.voiceTotal,
                        remaining = data.voiceTotal - data.voiceUsed
                    ),
                    document = DocumentQuota(
                        used = data.documentUsed,
                        total = data.documentTotal,
                        remaining = data.documentTotal - data.documentUsed
                    ),
                    nextResetTime = data.nextResetTime,
                    isInitialized = true,
                    textToSpeech = tts  // TTS配额（可能为null）
                )
                
                realQuota
            } else {
                quotaManager.getQuotaInfo()
            }
        } catch (e: Exception) {
            android.util.Log.e("QuotaManagerV2", "获取文档分析界面配额信息异常", e)
            quotaManager.getQuotaInfo()
        }
    }
}
