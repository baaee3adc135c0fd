/*
 * Builds a QuotaInfo for the recording screen from the server, using the QuotaManager for state
 * and fallbacks. loadQuota picks an endpoint by login state, stores the server totals in the
 * manager's preferences, and combines them with locally counted usage. A failed HTTP status, a
 * missing body, a code other than 200, null data or any exception returns manager.getQuotaInfo
 * instead.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.VoiceQuota
import retrofit2.Response

class QuotaInfoLoader2(private val manager: QuotaManager) {

    suspend fun loadQuota(): QuotaInfo {
        return try {
            val syncRepository: ConnectionState = manager.syncRepository.value
            if (!syncRepository.isLoggedIn()) {
                // When the sync state reports not logged in, the result comes from
                // reloadQuotaAsync and no request is made here.
                return manager.reloadQuotaAsync()
            }
            val prefs = manager.prefs
            val isLoggedIn = prefs.getBoolean("is_logged_in", false)
            val userId = manager.getUserId()
            // The account quota is requested only when is_logged_in is true and a user_id is
            // stored; otherwise the device quota is fetched with getUserId.
            val response: Response<ApiResponse<QuotaInfoResponse>> =
                    if (isLoggedIn) {
                        if (prefs.getString("user_id", null) != null) {
                            (manager.apiService.value).getQuotaInfo()
                        } else {
                            (manager.apiService.value).getDeviceQuota(userId)
                        }
                    } else {
                        (manager.apiService.value).getDeviceQuota(userId)
                    }

            if (!response.isSuccessful || response.body() == null) {
                return manager.getQuotaInfo()
            }
            val response2 = response.body()!!
            if (response2.code != 200 || response2.data == null) {
                return manager.getQuotaInfo()
            }
            val quotaInfoResponse: QuotaInfoResponse = response2.data
            val voiceTotal = quotaInfoResponse.voiceTotal
            val voiceUsed = quotaInfoResponse.voiceUsed
            val localVoiceUsed = prefs.getLong("voice_used", 0L)
            // Document usage comes only from the local document_used counter.
            val documentUsed = prefs.getInt("document_used", 0)
            // 本地未记录已用时长时，使用服务端的值
            val resolvedUsed = if (localVoiceUsed == 0L) voiceUsed else localVoiceUsed
            val sharedPreferences = prefs
                    .edit()
                    .putLong("voice_total", quotaInfoResponse.voiceTotal)
                    .putInt("document_total", quotaInfoResponse.documentTotal)
                    .putLong("voice_file_used", quotaInfoResponse.voiceFileUsed)
                    .putLong("voice_file_total", quotaInfoResponse.voiceFileTotal)
                    .putLong("next_reset_time", quotaInfoResponse.nextResetTime)
            if (localVoiceUsed == 0L) {
                sharedPreferences.putLong("voice_used", quotaInfoResponse.voiceUsed)
            }
            sharedPreferences.apply()
            val nextResetTime = quotaInfoResponse.nextResetTime
            // Voice and document remaining are plain differences and can go below zero; only the
            // voice-file remaining is clamped at zero.
            val voice = VoiceQuota(resolvedUsed, voiceTotal, voiceTotal - resolvedUsed)
            val document = DocumentQuota(documentUsed, quotaInfoResponse.documentTotal, quotaInfoResponse.documentTotal - documentUsed)
            val voiceFile = VoiceQuota(quotaInfoResponse.voiceFileUsed, quotaInfoResponse.voiceFileTotal, (quotaInfoResponse.voiceFileTotal - quotaInfoResponse.voiceFileUsed).coerceAtLeast(0L))
            // The text-to-speech quota is null when the server total is zero or less.
            val textToSpeech = if (quotaInfoResponse.textToSpeechTotal > 0) TextToSpeechQuota(quotaInfoResponse.textToSpeechUsed, quotaInfoResponse.textToSpeechTotal, quotaInfoResponse.textToSpeechTotal - quotaInfoResponse.textToSpeechUsed) else null
            val result = QuotaInfo(
                    voiceQuota = voice,
                    documentQuota = document,
                    nextResetTime = nextResetTime,
                    isLoggedIn = true,
                    voiceFileQuota = voiceFile,
                    textToSpeechQuota = textToSpeech
            )
            result
        } catch (e: Exception) {
            Log.e("QuotaManagerV2", "获取录音界面配额信息异常", e)
            manager.getQuotaInfo()
        }
    }
}
