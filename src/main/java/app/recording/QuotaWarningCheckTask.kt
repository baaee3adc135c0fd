/*
 * Compares the fragment's remaining voice quota, divided by 60, with the configured warning
 * minutes, then tells the callback whether to proceed. Below the threshold a dialog decides:
 * continuing gives true, while adding quota or choosing not to show again gives false.
 */
package app.recording

import app.voice.LimitsConfigManager
import com.solvenia.vv.ui.voice.VoiceNoteFragment

/**
 * 检查语音配额预警
 */
class QuotaWarningCheckTask(
    private val fragment: VoiceNoteFragment,
    private val callback: (Boolean) -> Unit
) {
    fun run() {
        try {
            val quotaInfo = fragment.quotaManager.getQuotaInfo()
            val quotaInfo2 = quotaInfo.voiceQuota
            val quotaMinutes = quotaInfo2.remaining / 60
            val localQuotaWarningThreshold = LimitsConfigManager.getInstance(fragment.requireContext()).getVoiceWarningQuotaMinutes()
            // A value equal to the threshold does not warn; for example, 5 against a threshold of
            // 5 goes straight to true.
            if (quotaMinutes < localQuotaWarningThreshold) {
                app.voice.DialogHelper.showVoiceQuotaWarningDialog(
                    context = fragment.requireContext(),
                    minutes = quotaMinutes,
                    insufficient = false,
                    onContinue = { callback(true) },
                    onAddQuota = { callback(false) },
                    onDontShowAgain = { callback(false) },
                    defaultMask = 0
                )
            } else {
                callback(true)
            }
        } catch (e: Exception) {
            // A failure while reading quota or config falls back to proceeding, so a broken check
            // does not block the caller.
            android.util.Log.e("VoiceNoteFragment", "检查配额预警失败", e)
            callback(true)
        }
    }
}
