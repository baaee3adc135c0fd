/*
 * Reports a failed note creation by clearing the input screen's loading state, then showing a
 * short toast with the exception's message.
 */
package app.tts

import android.widget.Toast
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity

class CreateNoteFailureToast(
    private val activity: TextToSpeechInputActivity,
    private val error: Exception
) {
    fun run() {
        activity.setLoadingState(false)
        Toast.makeText(activity, "创建笔记失败: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
