/*
 * Fills the quota label from QuotaManager, falling back to the configured text-to-speech limit for
 * logged-out users, and to a zero label otherwise or on any exception.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

// RefreshQuotaCoroutine.kt — refreshQuota of TranscriptionResultEditActivity
/**
 * 刷新配额显示
 * 使用 QuotaManager.updateQuotaAsync() 获取配额
 */
suspend fun refreshQuota(activity: TranscriptionResultEditActivity) {
	try {
		// 使用 QuotaManager 统一配额管理
		val quotaManager = activity.quotaManager
		// The cast throws if the result is not a QuotaInfo; the catch below then shows the zero
		// label.
		val quotaInfo = quotaManager.updateQuotaAsync(true) as com.solvenia.vv.data.repository.QuotaInfo

		quotaInfo.textToSpeechQuota?.let { quota ->
            activity.binding.quotaTextView.text = "本月剩余 ${TranscriptionResultEditActivity.formatQuota(activity, quota.remaining, quota.total)}"
			return
		}

		// 如果没有配额信息，检查登录状态
		if (!activity.authTokenStore.value.isLoggedIn()) {
			// Logged-out users see the full limit as both remaining and total.
			val limit = activity.configManager.value.getTextToSpeechLimit()
            activity.binding.quotaTextView.text = "本月剩余 ${TranscriptionResultEditActivity.formatQuota(activity, limit, limit)}"
			return
		}

		// 默认显示
        activity.binding.quotaTextView.text = "本月剩余 0字 / 0字"
	} catch (e: Exception) {
		Log.e("TranscriptionResultEdit", "刷新配额显示失败", e)
        activity.binding.quotaTextView.text = "本月剩余 0字 / 0字"
	}
}
