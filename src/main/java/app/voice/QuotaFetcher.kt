/*
 * Gets the current quota from the server and turns it into a QuotaInfo for the caller. The user
 * counts as logged in only when both the "is_logged_in" flag and a stored "user_id" are present;
 * otherwise the device quota endpoint is called with repo.getUserId(). After a valid reply, totals
 * and the reset time are always saved to repo.prefs, but usage counts are saved only when
 * includeUsage is true. Any bad reply or exception falls back to repo.getQuotaInfo().
 */
package app.voice

import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.VoiceQuota

class QuotaFetcher(
    private val repo: QuotaManager,
    private val includeUsage: Boolean
) {
    suspend operator fun invoke(): QuotaInfo {
        return try {
            // 先检查是否已登录，如果已登录则调用带认证的接口
            val isLoggedIn = repo.prefs.getBoolean("is_logged_in", false)
            val userId = repo.getUserId()

            // Both checks must pass: a true flag with no stored "user_id" still uses the device
            // endpoint.
            val response = if (isLoggedIn && repo.prefs.getString("user_id", null) != null) {
                // 已登录：调用带认证的接口
                repo.apiService.getQuotaInfo()
            } else {
                // 未登录或无用户ID：使用设备配额接口
                repo.apiService.getDeviceQuota(userId)
            }
            // There are two gates: HTTP success with a body, then the app-level code 200 with
            // non-null data; failing either one returns repo.getQuotaInfo().
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                if (apiResponse.code == 200 && apiResponse.data != null) {
                    // If data is not a QuotaInfoResponse, the cast throws ClassCastException,
                    // which the catch below turns into the same fallback.
                    val apiQuotaInfo = apiResponse.data as QuotaInfoResponse
                    repo.prefs.edit()
                        .putLong("voice_total", apiQuotaInfo.voiceTotal)
                        .putInt("document_total", apiQuotaInfo.documentTotal)
                        .putLong("next_reset_time", apiQuotaInfo.nextResetTime)
                        .apply()
                    // When includeUsage is false, the stored usage values stay as they were and
                    // are read back below.
                    if (includeUsage) {
                        repo.prefs.edit()
                            .putLong("voice_used", apiQuotaInfo.voiceUsed)
                            .putInt("document_used", apiQuotaInfo.documentUsed)
                            .apply()
                    }
                    // 构建QuotaInfo对象
                    // 解析文生音配额
                    val textToSpeechQuota = if (apiQuotaInfo.textToSpeechTotal > 0) {
                        // Remaining is not clamped: total 100 and used 30 gives 70, but used above
                        // total gives a negative value.
                        TextToSpeechQuota(
                            used = apiQuotaInfo.textToSpeechUsed,
                            total = apiQuotaInfo.textToSpeechTotal,
                            remaining = apiQuotaInfo.textToSpeechTotal - apiQuotaInfo.textToSpeechUsed
                        )
                    } else {
                        // A total of zero or less means there is no text-to-speech quota.
                        null
                    }
                    
                    // Used comes from the server or from prefs. For example, with includeUsage
                    // false, voiceTotal 600 and a stored voice_used of 150, remaining is 450.
                    val voiceQuotaObj = VoiceQuota(
                        used = if (includeUsage) apiQuotaInfo.voiceUsed else repo.prefs.getLong("voice_used", 0L),
                        total = apiQuotaInfo.voiceTotal,
                        remaining = apiQuotaInfo.voiceTotal - (if (includeUsage) apiQuotaInfo.voiceUsed else repo.prefs.getLong("voice_used", 0L)),
                    )
                    val documentQuotaObj = DocumentQuota(
                        used = if (includeUsage) apiQuotaInfo.documentUsed else repo.prefs.getInt("document_used", 0),
                        total = apiQuotaInfo.documentTotal,
                        remaining = apiQuotaInfo.documentTotal - (if (includeUsage) apiQuotaInfo.documentUsed else repo.prefs.getInt("document_used", 0))
                    )
                    // isServiceAvailable is set true only on this fresh-server path.
                    QuotaInfo(
                        voiceQuota = voiceQuotaObj,
                        documentQuota = documentQuotaObj,
                        nextResetTime = apiQuotaInfo.nextResetTime,
                        isServiceAvailable = true,
                        textToSpeechQuota = textToSpeechQuota
                    )
                } else {
                    repo.getQuotaInfo()
                }
            } else {
                repo.getQuotaInfo()
            }
        } catch (e: Exception) {
            // This logs and falls back instead of throwing, so callers always get a QuotaInfo
            // unless the fallback itself throws.
            android.util.Log.e("QuotaManagerV2", "获取最新配额信息异常", e)
            repo.getQuotaInfo()
        }
    }
}
