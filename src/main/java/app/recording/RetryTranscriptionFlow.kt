/*
 * Retries transcription of a note from the progress activity. It shows the loading state, calls
 * the activity's start on the IO dispatcher, then either moves the activity into the transcribing
 * state or shows an error. Failed responses and thrown exceptions both end in showError with a
 * 重试失败 prefix.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun retryTranscriptionFlow(activity: RecordingFileProgressActivity, noteId: String) {
        try {
            activity.binding.tvStatus.text = "正在重试转录..."
            activity.binding.tvStatus.setTextColor(activity.resources.getColor(R.color.text_secondary, activity.theme))
            // 在IO调用前先更新界面
            activity.binding.errorContainer.visibility = android.view.View.GONE
            activity.binding.loadingContainer.visibility = android.view.View.VISIBLE

            // 调用重试转录API
            val response = withContext(Dispatchers.IO) { activity.start(noteId) }

            // Success needs both an HTTP success and a body reporting success; a null body counts
            // as failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                // 成功，切换为转录中状态
                activity.updateProgress(FileUploadState.UPLOADING)
                activity.updateState(FileUploadState.TRANSCRIBING, "正在分析内容")
                activity.onTranscriptionStarted()
            } else {
                val err = response.body()?.message ?: "重试转录失败"
                Log.e("RecordingFileProgress", "[进度页面] 重试转录API调用失败: $err")
                activity.showError("重试失败: $err")
            }
        } catch (e: Exception) {
            Log.e("RecordingFileProgress", "[进度页面] 重试转录异常", e)
            activity.showError("重试失败: ${e.message}")
        }
    }
