/*
 * Warms up the speech recognizer held by VoiceRecordActivity. A missing service counts as a
 * failure, and failures and exceptions are only logged.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.VoiceRecordActivity

class PrefetchAzureSpeechTask(
    private val activity: VoiceRecordActivity
) {
    suspend fun execute() {
        try {
            val success = activity.speechService?.prepareRecognizer() ?: false
            if (!success) {
                Log.e("VoiceRecordActivity", "Azure语音识别服务预加载失败")
            }
        } catch (e: Exception) {
            Log.e("VoiceRecordActivity", "预加载Azure语音识别服务异常", e)
        }
    }

}
