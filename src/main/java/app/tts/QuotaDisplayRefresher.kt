/*
 * Refreshes the quota label on the text-to-speech input screen from a forced quota update. It
 * shows the reported remaining and total, the configured limit for logged-out users, or a zero
 * label. Any failure, including the cast of the update result, is logged and falls back to the
 * zero label.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity

class QuotaDisplayRefresher(private val activity: TextToSpeechInputActivity) {
    suspend fun refresh() {
        try {
            val quotaInfo = activity.quotaManager.updateQuotaAsync(true) as com.solvenia.vv.data.repository.QuotaInfo
            val quota = quotaInfo.textToSpeechQuota
            if (quota != null) {
                val remainingText = TextToSpeechInputActivity.formatCountLabel(activity,quota.remaining, quota.total)
                activity.binding.tvQuotaRemaining.text = "本月剩余 $remainingText"
            } else {
                // With no TTS quota in the result, a logged-out user sees the configured limit as
                // both remaining and total, so a limit of 500 shows 500 of 500.
                if (!activity.authTokenStore.isLoggedIn()) {
                    val limit = activity.configManager.getTextToSpeechLimit()
                    activity.binding.tvQuotaRemaining.text = "本月剩余 ${TextToSpeechInputActivity.formatCountLabel(activity,limit, limit)}"
                } else {
                    activity.binding.tvQuotaRemaining.text = "本月剩余 0字 / 0字"
                }
            }
        } catch (e: Exception) {
            Log.e("TextToSpeechInput", "刷新配额显示失败", e)
            activity.binding.tvQuotaRemaining.text = "本月剩余 0字 / 0字"
        }
    }
}
