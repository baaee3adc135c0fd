/*
 * Retries transcription by resetting the progress screen, calling the start-transcription API off
 * the main thread, and then either advancing the stages or showing an error. It touches views
 * before switching dispatchers, so it must be called from a coroutine on the main thread.
 */
package app.tts

import android.util.Log
import android.view.View

import com.solvenia.vv.R
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RetryTranscriptionTask(
    private val activity: TextToSpeechProgressActivity,
    private val transcriptionKey: String
) {
    suspend fun run() {
        try {
            activity.binding.statusText.apply {
                text = "正在重试转录..."
                setTextColor(activity.resources.getColor(R.color.text_secondary, activity.theme))
            }
            activity.binding.progressIndicator.visibility = View.GONE
            activity.binding.progressPanel.visibility = View.VISIBLE

            // Only the network call runs on Dispatchers.IO. Execution then returns to the caller's
            // dispatcher for the view updates.
            val result = withContext(Dispatchers.IO) {
                StartTranscriptionTask(activity, transcriptionKey).run()
            }

            // Success needs both an HTTP 2xx status and a body whose isSuccess() is true. A null
            // body counts as failure.
            if (result.isSuccessful && result.body()?.isSuccess() == true) {
                activity.showStage(TranscriptionStage.UPLOADING)
                activity.updateStage(TranscriptionStage.TRANSCRIBING, "正在分析内容")
                activity.onTranscriptionFinished()
            } else {
                val errorMsg = result.body()?.message ?: "重试转录失败"
                Log.e("TextToSpeechProgress", "[进度页面] 重试转录API调用失败: $errorMsg")
                activity.showError("重试失败: $errorMsg")
            }
        } catch (e: Exception) {
            // Thrown exceptions, including those from the IO call, end in showError just like a
            // failed response.
            Log.e("TextToSpeechProgress", "[进度页面] 重试转录异常", e)
            activity.showError("重试失败: ${e.message}")
        }
    }
}
