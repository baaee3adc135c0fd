/*
 * Gates the start of live recording. Speech preloading must succeed first, then the remaining
 * voice quota must be at least 60. Only then does VoiceRecordLiveActivity open with the auto-start
 * extras.
 */
package app.recording

import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.voice.SpeechPreloader
import com.solvenia.vv.ui.voice.VoiceNoteFragment
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

/**
 * @Type RecordingStartChecker
 * @Desc 开始录音前的预加载检查与配额校验。
 */
class RecordingStartChecker(private val fragment: VoiceNoteFragment) {

    suspend fun check() {
        // 先完成预加载检查，未通过则不开始录音
        val isSpeechReady = SpeechPreloader.preload(fragment.requireContext(), fragment.configManager)
        // A failed preload returns silently with no toast, and exceptions from preload are not
        // caught here.
        if (!isSpeechReady) {
            return
        }

        try {
            // The fragment's cached quota is used when present, and the manager is queried only
            // when it is null.
            val quotaInfo = fragment.quotaInfo ?: fragment.quotaManager.getQuotaInfo()
            val remaining = quotaInfo.voiceQuota.remaining

            // A remaining value of 59 blocks recording, while 60 lets it go ahead.
            if (remaining < 60) {
                Toast.makeText(fragment.requireContext(), "配额不足，无法开始录音", Toast.LENGTH_LONG).show()
                return
            }

            // 跳转到录音实时页面，传递标志表示自动开始录音
            val intent = Intent(fragment.requireContext(), VoiceRecordLiveActivity::class.java).apply {
                putExtra("scenario", fragment.selectedScenario)
                putExtra("is_recording", true)  // 标志：自动开始录音
                // The start time is taken here, before the activity launches.
                putExtra("recording_start_time", System.currentTimeMillis())  // 保存录音开始时间
            }
            fragment.startActivity(intent)
        } catch (e: Exception) {
            Log.e("VoiceNoteFragment", "配额检查失败", e)
            Toast.makeText(fragment.requireContext(), "配额检查失败，请重试", Toast.LENGTH_LONG).show()
        }
    }
}
