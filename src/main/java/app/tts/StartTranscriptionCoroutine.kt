/*
 * Moves the progress screen into the transcribing stage and starts polling, either for a recording
 * that already has a transcription job or after asking the server to start one; failed responses
 * and exceptions both go to showError.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity

// StartTranscriptionCoroutine.kt — startTranscription of TextToSpeechProgressActivity
/**
 * 启动转录
 */
suspend fun startTranscription(activity: TextToSpeechProgressActivity) {
	try {
		// 如果已经有 noteId 和 RecordingFile，跳过 startTranscription
		if (activity.noteId != null) {
			val rf = activity.apiService().getRecordingFileByNoteId(activity.noteId!!)
			if (rf.isSuccessful && rf.body()?.isSuccess() == true) {
				val file = rf.body()?.data
				// A non-blank job id means transcription already started, so the start call is
				// skipped; any failure of this lookup just falls through to a fresh start.
				if (file != null && !file.transcriptionJobId.isNullOrBlank()) {
					// RecordingFile 已创建且有 jobId，直接进入转录状态
					activity.setStage(TranscriptionStage.TRANSCRIBING, "正在分析内容")
					activity.startPolling()
					return
				}
			}
		}

		// 否则调 startTranscription
		val response = activity.apiService().startTranscription(activity.fileId!!)

		if (response.isSuccessful && response.body()?.isSuccess() == true) {
			activity.setStage(TranscriptionStage.TRANSCRIBING, "正在分析内容")
			activity.startPolling()
		} else {
			val errorMessage = response.body()?.message ?: "开始转录失败"
			Log.e("TextToSpeechProgress", "[进度页面] 开始转录失败: $errorMessage")
			activity.showError(errorMessage)
		}
	} catch (e: Exception) {
		Log.e("TextToSpeechProgress", "[进度页面] 开始转录异常", e)
		activity.showError("开始转录失败: ${e.message}")
	}
}
