/*
 * Loads a note's recording-file record through the progress activity's apiService and feeds the
 * outcome back into that activity. A found record sets taskId, the file-name label and the
 * transcription display. A successful reply with no data falls back to processing the activity's
 * fileUri, and failures end in showError.
 */
package app.recording

import android.util.Log
import android.view.View
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import java.util.concurrent.CancellationException

internal class RecordingFileInfoLoader(
    private val activity: RecordingFileProgressActivity,
    private val noteId: String
) {
    suspend fun load() {
        try {
            val response = activity.apiService.getRecordingFileByNoteId(noteId)
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                response.body()?.data?.let { data ->
                    activity.taskId = data.id?.toString()
                    data.transcriptionStatus
                    val rawFileName = data.fileName
                        ?: data.fileUrl?.substringAfterLast("/")?.substringBefore("?")
                    // When no name can be derived, the label keeps its current text and
                    // visibility.
                    if (!rawFileName.isNullOrEmpty()) {
                        activity.binding.fileName.text = rawFileName
                        activity.binding.fileName.visibility = View.VISIBLE
                    }
                    activity.showTranscriptionData(data, false)
                } ?: run {
                    activity.fileUri?.let { activity.openFileUri(it) } ?: run {
                        Log.e("RecordingFileProgress", "[进度页面] 开始新处理失败：缺少fileUri")
                        activity.showError("无法开始处理，请返回重新选择文件")
                    }
                }
            } else {
                val errorMessage = response.body()?.message ?: "获取文件信息失败"
                Log.e("RecordingFileProgress", "[进度页面] 获取录音文件信息失败: $errorMessage")
                activity.showError(errorMessage)
            }
        } catch (e: Exception) {
            // Cancellation ends the load silently instead of surfacing as a network error.
            if (e is CancellationException) return
            Log.e("RecordingFileProgress", "[进度页面] 获取录音文件信息异常", e)
            val errorMessage = "网络异常: ${e.message}"
            activity.showError(errorMessage)
        }
    }
}
