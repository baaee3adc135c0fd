/*
 * Loads the quota, caches it on the fragment, then either shows a low-quota dialog or opens the
 * audio picker. Any failure other than cancellation ends in a log entry and a toast.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import app.voice.DialogHelper
import app.voice.LimitsConfigManager
import com.solvenia.vv.data.repository.VoiceQuota
import com.solvenia.vv.ui.voice.VoiceNoteFragment

/**
 * 检查配额并启动选择器
 */
private suspend fun VoiceNoteFragment.checkQuotaJob() {
    try {
        val quota = quotaManager.loadQuotaAsync()
        quotaInfo = quota

        // A missing quota counts as zero remaining, so it takes the warning path whenever the
        // minimum is above zero.
        val voiceQuota = quotaInfo?.voiceFileQuota ?: VoiceQuota(0, 0, 0)
        
        val limitsConfig = LimitsConfigManager.getInstance(requireContext())

        if (voiceQuota.remaining < limitsConfig.minRecordingQuotaSeconds) {

            // Integer division rounds down, e.g. 119 seconds shows as 1 minute.
            DialogHelper.showQuotaWarning(
                context = requireContext(),
                remainingMinutes = voiceQuota.remaining / 60,
                showCancelButton = true,
                onTopUp = { openRechargePage() },
                onCancel = {},
            )

            return
        }

        launchAudioPicker()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of showing an error toast.
        if (e is CancellationException) throw e
        Log.e("VoiceNoteFragment", "检查配额失败", e)
        context?.let { Toast.makeText(it, "配额检查失败，请重试", Toast.LENGTH_LONG).show() }
    }
}
