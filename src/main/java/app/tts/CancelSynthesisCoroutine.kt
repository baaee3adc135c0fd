/*
 * Reports the activity's task as failed to the server with a fixed reason string. Only when both
 * the HTTP status and the body's success flag hold does it set needs_refresh in the refresh_flags
 * preferences; every other outcome, thrown errors included, is only logged.
 */
package app.tts

import android.content.Context
import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

/**
 * Marks the running synthesis task as failed and flags the list for refresh when the server accepts it.
 */
internal class CancelSynthesisCoroutine(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun run() {
        try {
            // taskId!! throws when the id is null, and that exception is caught below and only
            // logged.
            val response = activity.apiService.markTextToSpeechAsFailed(
                activity.taskId!!,
                "娱乐音效合成中退出，用户重新进入"
            )
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val refreshPrefs = activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                refreshPrefs.edit().putBoolean("needs_refresh", true).apply()
            } else {
                val msg = response.body()?.message ?: "取消失败"
                Log.e("TTS_SynthesisProgress", "[进度页面] ❌ 娱乐音效取消失败: $msg")
            }
        } catch (e: Exception) {
            Log.e("TTS_SynthesisProgress", "[进度页面] ❌ 取消娱乐音效合成异常", e)
        }
    }
}
