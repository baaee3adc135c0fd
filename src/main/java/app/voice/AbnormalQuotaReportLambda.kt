/*
 * Reports abnormal-interruption quota usage by reading the stored voice seconds and document count
 * from the owner's preferences and sending both in one updateDeviceQuotaUsage call for the owner's
 * user id. It returns whether that call succeeded, and it never clears the stored counters.
 */
package app.voice

import android.util.Log

class AbnormalQuotaReportLambda(
    private val owner: QuotaManager,
) {
    suspend fun invoke(): Boolean {
            return try {
                val abnormalVoiceSeconds = owner.prefs.getLong("abnormal_voice_used", 0L)
                val abnormalDocumentCount = owner.prefs.getInt("abnormal_document_used", 0)

                // When both counters are zero or negative there is nothing to report, so the call
                // counts as success without a request.
                if (abnormalVoiceSeconds <= 0 && abnormalDocumentCount <= 0) {
                    return true
                }

                val response = owner.apiService.updateDeviceQuotaUsage(
                    owner.getUserId(),
                    abnormalVoiceSeconds.toInt(),
                    abnormalDocumentCount
                )

                if (response.isSuccessful) {
                    true
                } else {
                    Log.e(
                        "QuotaManagerV2",
                        "异常中断配额消耗同步失败: response.code=${response.code()}"
                    )
                    false
                }
            } catch (e: Exception) {
                // Any exception from the preference reads or the request is logged and turned into
                // false.
                Log.e("QuotaManagerV2", "同步异常中断配额消耗失败", e)
                false
            }
        
    }
}
