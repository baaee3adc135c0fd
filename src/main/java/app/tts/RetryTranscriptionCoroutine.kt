/*
 * Restarts the progress flow by fetching the recording file for noteId again and reapplying it;
 * when none comes back, the user is asked to pick the file again; noteId must be non-null or the
 * !! throws.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity

// RetryTranscriptionCoroutine.kt — retryTranscription of TextToSpeechProgressActivity
/**
 * 重试转录 - 重新启动流程
 */
suspend fun retryTranscription(activity: TextToSpeechProgressActivity) {
	// 根据 noteId 重新获取录音文件信息
	val recordingFile = TextToSpeechProgressActivity.fetchRecordingFile(activity, activity.noteId!!)
	if (recordingFile != null) {
		// 重新应用录音文件结果
		TextToSpeechProgressActivity.applyRecordingResult(activity, recordingFile, true)
	} else {
		// 如果无法获取录音信息且没有 fileUri，无法重试
		Log.e("TextToSpeechProgress", "[进度页面] 重试失败：无法获取状态且没有fileUri")
		activity.showMessage("无法重新上传，请返回重新选择文件")
	}
}
