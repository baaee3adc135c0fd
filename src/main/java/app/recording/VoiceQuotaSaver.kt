/*
 * Refreshes the voice quota, stores the used amount in the given preferences, then fetches the
 * remote quota.
 */
package app.recording

import android.content.SharedPreferences
import android.util.Log
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

internal class VoiceQuotaSaver(
    private val activity: VoiceRecordLiveActivity,
    private val quotaSharedPreferences: SharedPreferences
) {
    /**
     * On success, the result of fetchRemoteQuota is returned. On any exception, including a failed
     * QuotaInfo cast, the value of Log.e is returned instead.
     */
    suspend fun save(): Any? = try {
        val quotaInfo = activity.quotaManager.updateQuotaAsync(true) as QuotaInfo
        val voiceUsed = quotaInfo.voiceQuota.used
        quotaSharedPreferences.edit().putLong("voice_used", voiceUsed).apply()
        activity.quotaManager.fetchRemoteQuota()
    } catch (e: Exception) {
        Log.e("VoiceRecordLiveActivity", "高风险后更新配额信息异常", e)
    }
}
