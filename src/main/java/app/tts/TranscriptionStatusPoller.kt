/*
 * Runs a single status query for one transcription. A successful response with data resets the
 * activity's failure count and passes the status on. A response without data, an unsuccessful
 * response, or an exception that is not a cancellation reports a failed query instead.
 */
package app.tts

import android.util.Log
import app.voice.CancellationUtils
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import java.util.concurrent.CancellationException

/**
 * 转录状态轮询任务
 */
class TranscriptionStatusPoller(
    private val activity: TextToSpeechProgressActivity,
    private val transcriptionId: String
) {
    suspend fun poll() {
        try {
            val r = activity.getApiService().getTranscriptionStatus(transcriptionId)
            if (r.isSuccessful && r.body()?.isSuccess() == true) {
                val t = r.body()?.data
                if (t != null) {
                    val s = t.transcriptionStatus
                    // The counter is reset before handleTranscriptionStatus runs, so failures are
                    // counted only since the last successful query.
                    activity.failureCount = 0
                    activity.handleTranscriptionStatus(t, false)
                } else {
                    activity.onStatusQueryFailed()
                }
            } else {
                val e = r.body()?.message ?: "获取状态失败"
                Log.e("TextToSpeechProgress", "[进度页面] 查询转录状态失败: $e")
                activity.onStatusQueryFailed()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("TextToSpeechProgress", "[进度页面] 查询转录状态异常: ${e.message}", e)
            // Exceptions that CancellationUtils recognises as cancellations are only logged.
            if (!CancellationUtils.isCancelledException(e)) {
                activity.onStatusQueryFailed()
            }
        }
    }
}
