/*
 * Refreshes the live recording screen's voice quota label, first from a fresh load and, if that
 * throws, from the quota manager's locally held info.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class VoiceQuotaRefresher(private val activity: VoiceRecordLiveActivity) {
    suspend fun refresh() {
        try {
            // The cast throws if the loader returns any other type, which sends control to the
            // cached fallback below.
            val quotaInfo = activity.quotaManager.loadQuotaAsync() as com.solvenia.vv.data.repository.QuotaInfo
            activity.showQuotaText(
                activity.formatQuotaText(
                    quotaInfo.voiceQuota.remaining,
                    quotaInfo.voiceQuota.total
                )
            )
        } catch (e: Exception) {
            Log.e("VoiceRecordLiveActivity", "刷新配额显示失败", e)
            // If the fallback fails too, it is only logged, so the label keeps whatever text it
            // already showed.
            try {
                val cachedQuotaInfo = activity.quotaManager.getQuotaInfo()
                activity.showQuotaText(
                    activity.formatQuotaText(
                        cachedQuotaInfo.voiceQuota.remaining,
                        cachedQuotaInfo.voiceQuota.total
                    )
                )
            } catch (e2: Exception) {
                Log.e("VoiceRecordLiveActivity", "使用本地缓存配额显示也失败", e2)
            }
        }
    }
}
