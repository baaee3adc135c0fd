/*
 * Shows the live-recording screen's quota text from a fresh load. If that load fails, it falls
 * back to the locally held quota. A second failure is only logged.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class VoiceQuotaRefresher2(private val activity: VoiceRecordLiveActivity) {
    suspend fun refresh() {
        try {
            // If loadQuotaAsync returns anything but a QuotaInfo, the cast throws and control
            // moves to the fallback.
            val quotaInfo = activity.quotaManager.loadQuotaAsync() as QuotaInfo
            val left = activity.formatQuotaText(quotaInfo.voiceQuota.remaining, quotaInfo.voiceQuota.total)
            activity.showQuotaText(left)
        } catch (e: Exception) {
            Log.e("VoiceRecordLiveActivity", "正在录音界面配额显示刷新失败", e)
            try {
                // Fall back to the locally cached quota
                val quotaInfo = activity.quotaManager.getQuotaInfo()
                val left = activity.formatQuotaText(quotaInfo.voiceQuota.remaining, quotaInfo.voiceQuota.total)
                activity.showQuotaText(left)
            } catch (e2: Exception) {
                Log.e("VoiceRecordLiveActivity", "使用本地缓存配额显示也失败", e2)
            }
        }
    }
}
