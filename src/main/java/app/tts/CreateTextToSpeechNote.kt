/*
 * Sends the entered text and optional voice name to the API to create a note, then switches to the
 * main thread for every outcome. A returned noteId goes on to OpenVoiceSelectionLambda, a null id
 * calls noteCreateFailed, a failed response shows a toast, and any thrown exception shows a
 * failure toast.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.data.remote.dto.CreateTextToSpeechRequest
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 创建文字转语音笔记，拿到 noteId 后在主线程继续后续流程。
 */
class CreateTextToSpeechNote(
    private val activity: TextToSpeechInputActivity,
    private val text: String,
    private val voiceName: String?,
) {
    suspend operator fun invoke() {
        try {
            text.length
            // A null or blank voice name is sent as null, so both "" and "  " end up as null in
            // the request.
            val request =
                CreateTextToSpeechRequest(
                    text,
                    voiceName.takeIf { !it.isNullOrBlank() },
                    null,
                )
            val response = activity.apiService.createTextToSpeechFromText(request)
            // Success needs both an HTTP success status and the body's own isSuccess flag; a
            // missing body counts as failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val noteId = response.body()?.data
                if (noteId != null) {
                    withContext(Dispatchers.Main) {
                        OpenVoiceSelectionLambda(activity, noteId).run()
                    }
                } else {
                    Log.e("TextToSpeechInput", "创建笔记失败：返回的 noteId 为空")
                    withContext(Dispatchers.Main) {
                        activity.noteCreateFailed()
                    }
                }
            } else {
                // The server's message is preferred, and the fixed default text is used only when
                // the body or its message is null.
                val errorMsg = response.body()?.message ?: "创建笔记失败"
                Log.e("TextToSpeechInput", "创建笔记失败: $errorMsg")
                withContext(Dispatchers.Main) {
                    ShowInputToast(activity, errorMsg).run()
                }
            }
        } catch (e: Exception) {
            Log.e("TextToSpeechInput", "创建文字转语音笔记异常", e)
            withContext(Dispatchers.Main) {
                CreateNoteFailureToast(activity, e).run()
            }
        }
    }
}
