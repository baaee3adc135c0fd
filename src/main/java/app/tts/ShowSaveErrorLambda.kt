/*
 * Clears the editor's saving state, then shows a short toast with the failed save's exception
 * message.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TranscriptionResultEditActivity

/**
 * 转写结果编辑页：保存失败时结束保存状态并提示错误
 */
internal class ShowSaveErrorLambda(
    private val activity: TranscriptionResultEditActivity,
    private val error: Exception
) {
    operator fun invoke() {
        activity.setSaving(false)
        android.widget.Toast
            .makeText(activity, "保存失败: ${error.message}", android.widget.Toast.LENGTH_SHORT)
            .show()
    }
}
