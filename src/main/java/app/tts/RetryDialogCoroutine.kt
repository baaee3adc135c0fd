package app.tts

import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

// RetryDialogCoroutine.kt — showRetryDialog of VoiceSelectionActivity
/**
 * 显示重试对话框
 */
suspend fun retryDialog(activity: VoiceSelectionActivity, message: String, text: String, voiceId: String) = AlertDialog.Builder(activity, com.solvenia.vv.R.style.LightDialogTheme)
	.setTitle("试听失败")
	.setMessage("$message\n\n是否重试？")
	.setPositiveButton("重试", ChoiceDialogListener(activity, text, voiceId, 1))
	.setNegativeButton("取消", null)
	.show()
