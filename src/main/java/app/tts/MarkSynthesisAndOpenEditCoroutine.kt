/*
 * Asks the backend to mark the current note's speech synthesis as failed, then opens the note
 * editor and closes the progress screen. A failed mark call is only logged and never blocks
 * navigation. This covers an unsuccessful HTTP status, a null body, a false `isSuccess()` or a
 * thrown exception. Without a `noteId`, the code shows a toast instead of navigating.
 */
package app.tts

import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MarkSynthesisAndOpenEditCoroutine(
    private val activity: TextToSpeechSynthesisProgressActivity
    ,
    ) {
    suspend operator fun invoke() {
        try {
            // 1. 调用后端API，标记该任务为失败
            val markFailureResponse = withContext(Dispatchers.IO) {
                // `MarkTtsFailedCoroutine` reads `noteId` with `!!`, so a null `noteId` throws
                // here. The catch below logs it, and the else branch then shows the toast.
                MarkTtsFailedCoroutine(activity)
                    .invoke()
            }
            if (!markFailureResponse.isSuccessful || markFailureResponse.body() == null || !markFailureResponse.body()!!
                    .isSuccess()
            ) {
                val message = markFailureResponse.body()?.message ?: "标记失败"
                Log.e(
                    "TTS_SynthesisProgress",
                    "[进度页面] 后端标记失败失败: " + message
                )
                // 即使标记失败，也继续跳转
            }
        } catch (e: java.lang.Exception) {
            Log.e(
                "TTS_SynthesisProgress",
                "[进度页面] 调用标记失败API异常",
                e
            )
            // 即使异常，也继续跳转
        }

        // 2. 跳转到笔记编辑页面
        if (activity.noteId != null) {
            val intent =
                Intent(activity, TranscriptionResultEditActivity::class.java)
            intent.putExtra(
                "note_id",
                activity.noteId
            )
            activity.startActivity(intent)
            // Finishing removes the progress screen from the back stack, so back from the editor
            // does not return to it.
            activity.finish()
        } else {
            Log.e(
                "TTS_SynthesisProgress",
                "[进度页面] noteId为空，无法跳转到编辑页面"
            )
            Toast.makeText(activity, "无法获取笔记信息", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
