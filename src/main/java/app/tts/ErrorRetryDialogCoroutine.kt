package app.tts

import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

// ErrorRetryDialogCoroutine.kt — showErrorRetryDialog of VoiceSelectionActivity
/**
 * 显示错误重试对话框
 */
suspend fun errorRetryDialog(activity: VoiceSelectionActivity, error: Exception, text: String, voiceId: String) = AlertDialog.Builder(activity, com.solvenia.vv.R.style.LightDialogTheme)
	.setTitle("试听失败")
	.setMessage("${error.message}\n\n是否重试？")
	.setPositiveButton("重试", ChoiceDialogListener(activity, text, voiceId, 2))
	.setNegativeButton("取消", null)
	.show()
