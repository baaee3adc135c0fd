/*
 * Performs one status check for a note's text-to-speech job. It loads the note off the main
 * thread, then acts on the note's uppercased textToSpeechStatus. Any valid response resets
 * activity.retryCount to zero. A failed request, an invalid body or an exception increments it
 * instead. COMPLETED, FAILED and TIMEOUT stop polling on the activity. PENDING, an unrecognised
 * status and a missing status leave polling running as it was.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 轮询合成状态
 */
class SynthesisStatusPoller(private val activity: TextToSpeechSynthesisProgressActivity, private val noteId: String) {
    suspend fun run() {
        try {
            val response = withContext(Dispatchers.IO, { LoadNoteAction(activity, noteId).run() })
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null && apiResponse.isSuccess()) {
                    val note = apiResponse.data
                    // Uppercasing with Locale.ROOT makes the match case-insensitive regardless of
                    // device locale, so "completed" matches COMPLETED.
                    val status = note?.textToSpeechStatus?.uppercase(Locale.ROOT)

                    // 成功，重置失败计数
                    activity.retryCount = 0

                    if (status == null) return

                    // Each PROCESSING reply adds one second to the activity's poll delay, capped
                    // at 15000 ms. For example, 14500 becomes 15000, not 15500.
                    when (status) {
                        "COMPLETED" -> {
                            activity.stopPolling()
                            com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity.onSynthesisComplete(activity)
                        }
                        "PROCESSING" -> {
                            // 逐步延长轮询间隔，最长15秒
                            activity.pollDelay = kotlin.math.min(activity.pollDelay + 1000, 15000L)
                        }
                        "PENDING" -> {
                            // 等待中，不做处理
                        }
                        "FAILED" -> {
                            Log.e("TTS_SynthesisProgress", "[进度页面] 合成失败")
                            activity.stopPolling()
                            // The note is non-null here, because a non-null status was read from
                            // it.
                            val error = note.textToSpeechError ?: "合成失败"
                            activity.showError(error)
                        }
                        "TIMEOUT" -> {
                            Log.e("TTS_SynthesisProgress", "[进度页面] 后端合成超时")
                            activity.stopPolling()
                            activity.showError("合成超时，请稍后重试")
                        }
                    }
                    return
                }
            }

            // 请求失败或响应无效
            activity.retryCount++
            Log.e("TTS_SynthesisProgress", "[进度页面] 获取状态失败（失败次数: " + activity.retryCount + "）: " + response.body()?.message)
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the general handler, so cancelling a poll is never
            // counted as a failure.
            throw e
        } catch (e: Exception) {
            activity.retryCount++
            Log.e("TTS_SynthesisProgress", "[进度页面] 轮询异常（失败次数: " + activity.retryCount + "）", e)
        }
    }
}
