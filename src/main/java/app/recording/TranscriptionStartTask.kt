/*
 * Moves the progress activity into the transcribing state. It first launches a background save of
 * the note. It then reuses an existing transcription job found by noteId, or else asks the API to
 * start transcription for fileId. Both success paths call updateState and then
 * onTranscriptionStarted. All failures go to showError.
 */
package app.recording

import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 发起转录任务
 * 
 * 若笔记已有转录任务则直接进入转录状态，否则调用开始转录接口，并处理相应的 UI 交互。
 * 
 * @property activity RecordingFileProgressActivity 实例
 */
internal class TranscriptionStartTask(private val activity: RecordingFileProgressActivity) {

    suspend fun run() {
        try {
            // The save is launched without waiting, so the API calls below run alongside it. Its
            // exceptions are not caught by this try.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                RecordingFileNoteSaver(activity).save()
            }

            // If noteId is null, the lookup is skipped and existingResp stays null, so the code
            // falls through to startTranscription.
            val existingResp =
                activity.noteId?.let { noteId -> activity.apiService.getRecordingFileByNoteId(noteId) }
            if (existingResp?.isSuccessful == true) {
                val body = existingResp.body()
                if (body?.isSuccess() == true) {
                    val dto = body.data
                    // A non-blank transcriptionJobId means a job already exists, so no new
                    // transcription is requested.
                    if (dto?.transcriptionJobId?.isNotBlank() == true) {
                        dto.transcriptionJobId
                        activity.updateState(
                            FileUploadState.TRANSCRIBING,
                            "正在分析内容"
                        )
                        activity.onTranscriptionStarted()
                        return
                    }
                }
            }
            
            // 调用开始转录接口
            val response = activity.apiService.startTranscription(activity.fileId!!)
            if (response.isSuccessful) {
                val body = response.body()
                if (body?.isSuccess() == true) {
                    activity.updateState(
                        FileUploadState.TRANSCRIBING,
                        "正在分析内容"
                    )
                    activity.onTranscriptionStarted()
                    return
                }
            }
            // Both an unsuccessful response and a successful response whose body reports failure
            // end here. The body's message is used when present.
            val message = response.body()?.message ?: "开始转录失败"
            Log.e(
                "RecordingFileProgress",
                "[进度页面] 开始转录失败: " + message
            )
            activity.showError(message)
        } catch (e: Exception) {
            Log.e(
                "RecordingFileProgress",
                "[进度页面] 开始转录异常",
                e
            )
            activity.showError("开始转录失败: " + e.message)
        }
    }
}
