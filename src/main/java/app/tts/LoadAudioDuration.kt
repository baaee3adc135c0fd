/*
 * Loads the result screen's audio duration with a 30-second limit and shows it as a "00:00 /
 * mm:ss" label. On a null or non-positive duration it shows "--:--" instead, and on a null result
 * it also shows a toast.
 */
package app.tts

import android.util.Log
import android.view.View
import android.widget.Toast
import app.voice.CancellationUtils
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

class LoadAudioDuration(
    private val activity: TextToSpeechResultActivity
) {
    suspend fun run() {
        try {
            // null means the lookup timed out or failed
            val durationSec = withTimeoutOrNull(30_000) {
                activity.loadDuration()
            }
            // This runs before the value is checked, so the spinner is hidden after a timeout as
            // well as after a success.
            activity.isLoadingDuration = false
            activity.binding.durationLoading.visibility = View.GONE

            if (durationSec != null && durationSec > 0) {
                // Fractional seconds are truncated, so 125.9 becomes 125 and is shown as 02:05.
                val totalSeconds = durationSec.toInt()
                activity.durationSeconds = totalSeconds
                val minutes = totalSeconds / 60
                val seconds = totalSeconds % 60
                activity.binding.durationText.text = String.format("00:00 / %02d:%02d", minutes, seconds)
            } else {
                activity.binding.durationText.text = "00:00 / --:--"
                if (durationSec == null) {
                    Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation keep propagating instead of being handled as
            // a load failure.
            throw e
        } catch (e: Exception) {
            Log.e("TTS_Result", "[结果页面] 获取音频时长异常", e)
            if (!CancellationUtils.isCancelledException(e)) {
                activity.isLoadingDuration = false
                activity.binding.durationLoading.visibility = View.GONE
                activity.binding.durationText.text = "00:00 / --:--"
            }
        }
    }
}
