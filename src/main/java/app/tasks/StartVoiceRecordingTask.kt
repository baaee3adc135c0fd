/*
 * Starts a live recording from the home screen. Speech resources are preloaded first, then the
 * user confirms quota use and the remaining voice quota is checked. Only after these steps is the
 * live recording screen opened with a start timestamp.
 */
package app.tasks

import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.config.ConfigManager
import app.voice.SpeechPreloader
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class StartVoiceRecordingTask(
    private val activity: MainActivity
) {
    suspend fun run() {
        val configManager = ConfigManager(activity, activity.api)
        val preloaded = SpeechPreloader.preload(activity, configManager)
        // Preload sits outside the try, so an exception from it is not turned into the failure
        // toast.
        if (!preloaded) return

        try {
            val canStart = activity.awaitVoiceQuotaConfirmation()
            if (!canStart) return
            val quotaManager = activity.quotaManager
            // A remaining value of 59 is blocked with a toast, while 60 or more starts recording.
            if (quotaManager.getQuotaInfo().voiceQuota.remaining < 60L) {
                Toast.makeText(activity, "配额不足，无法开始录音", Toast.LENGTH_LONG).show()
                return
            }

            val intent = Intent(activity, VoiceRecordLiveActivity::class.java).apply {
                putExtra("scenario", "通用录音")
                putExtra("is_recording", true)
                putExtra("recording_start_time", System.currentTimeMillis())
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            Log.e("MainActivity", "首页实时录音流程失败", e)
            Toast.makeText(activity, "操作失败，请重试", Toast.LENGTH_LONG).show()
        }
    }
}
