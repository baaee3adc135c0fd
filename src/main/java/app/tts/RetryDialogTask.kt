/*
 * Shows a dialog after a preview fails. Its retry button uses a mode-0 ChoiceDialogListener, which
 * calls generatePreview again with the same two strings. Cancel only dismisses the dialog.
 */
package app.tts

import androidx.appcompat.app.AlertDialog

import com.solvenia.vv.R
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

class RetryDialogTask(
    private val activity: VoiceSelectionActivity,
    private val firstArg: String,
    private val secondArg: String
) {
    fun run(): AlertDialog {
        val builder = AlertDialog.Builder(activity, R.style.LightDialogTheme)
            .setTitle("试听生成失败")
            .setMessage("试听文件暂时不可用，是否重试？")
            .setPositiveButton("重试", ChoiceDialogListener(activity, firstArg, secondArg, 0))
            .setNegativeButton("取消", null)
        return builder.show()
    }
}
