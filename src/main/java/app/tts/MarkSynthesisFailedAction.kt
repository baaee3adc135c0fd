/*
 * Reports a text-to-speech synthesis as failed to the server; only a confirmed success sets
 * needs_refresh in the refresh_flags preferences, and any other outcome is just logged.
 */
package app.tts

import android.content.Context
import android.util.Log

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

private suspend fun action(activity: TextToSpeechSynthesisProgressActivity, synthesisId: String?) {
    try {
        // The synthesis id is sent as noteId; a null id makes the !! throw, which the catch below
        // logs.
        val response = activity.apiService.markTextToSpeechAsFailed(
            noteId = synthesisId!!,
            reason = "娱乐音效合成中用户退出"
        )

        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            // ✅ 标记需要刷新列表（当用户取消合成时）
            activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("needs_refresh", true)
                .apply()
        } else {
            val errMsg = response.body()?.message ?: "取消失败"
            Log.e("TTS_SynthesisProgress", "[进度页面] ❌ 娱乐音效取消失败: $errMsg")
        }
    } catch (e: Exception) {
        Log.e("TTS_SynthesisProgress", "[进度页面] ❌ 取消娱乐音效合成异常", e)
    }
}
