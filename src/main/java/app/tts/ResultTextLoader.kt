/*
 * Loads transcription segments for the result screen on the IO dispatcher and joins their text
 * with newlines into the activity's resultText before showing it. Otherwise it shows a placeholder
 * or error label. Coroutine cancellation is rethrown rather than turned into an error label.
 */
package app.tts

import app.voice.CancellationUtils
import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResultTextLoader(private val activity: TextToSpeechResultActivity) {
    suspend fun load() {
        try {
            val response = withContext(Dispatchers.IO) {
                TranscriptionSegmentsLoader(activity).load()
            }

            // Both the HTTP status and the body's own success flag must hold; otherwise the body's
            // message is logged.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val segments = response.body()?.data
                if (!segments.isNullOrEmpty()) {
                    activity.resultText = segments.joinToString(separator = "\n") { segment ->
                        segment.text
                    }
                    activity.binding.tvResultText.text = activity.resultText
                } else {
                    activity.binding.tvResultText.text = "暂无文本内容"
                }
            } else {
                activity.binding.tvResultText.text = "加载文本失败"
                Log.e("TTS_Result", "[结果页面] 加载文本失败: ${response.body()?.message}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("TTS_Result", "[结果页面] 加载文本异常", e)
            // An exception that CancellationUtils treats as cancellation is still logged but
            // leaves the label unchanged.
            if (!CancellationUtils.isCancelledException(e)) {
                activity.binding.tvResultText.text = "加载文本异常"
            }
        }
    }
}
