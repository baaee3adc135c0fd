package app.recording

import android.util.Log
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.NoteDetailDTO
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Writes a statistics subtitle for one recording onto the given activity, and picks the content by
 * activity.recordingType; update is a suspend function, so it must be called from a coroutine, and
 * loading and network calls run on Dispatchers.IO.
 */
class RecordingStatsUpdater(
    private val activity: RecordingFileResultActivity,
    private val noteDetail: NoteDetailDTO,
    private val sentenceOnly: Boolean,
    private val recordingId: String
) {
    // File recordings show duration and sentence count; realtime recordings show start time and duration.
    suspend fun update() {
        // Any value other than exactly "REALTIME" takes the file-recording path.
        if (activity.recordingType != "REALTIME") {
            try {
                // The sentence count is the size of the list that the loader returns when invoked;
                // if loading throws, the outer catch writes the zero-count text straight to
                // binding.w.
                val sentenceCount = withContext(Dispatchers.IO) {
                    voice.RemoteSegmentsLoader(activity, activity.apiService, recordingId)().size
                }
                // When sentenceOnly is set, the file-info request is skipped entirely.
                if (sentenceOnly) {
                    activity.setSubtitle("${sentenceCount}句")
                    return
                }
                try {
                    // Every failure of this second request falls back to the count-only subtitle,
                    // so a count that has already loaded is still shown.
                    val response: Response<ApiResponse<RecordingFileTranscriptionDTO>> = withContext(Dispatchers.IO) {
                        activity.apiService.getRecordingFileByNoteId(recordingId)
                    }
                    if (response.isSuccessful) {
                        val apiResponse = response.body()
                        if (apiResponse?.isSuccess() == true) {
                            val transcription = apiResponse.data
                            // A null data or fileDuration shows as 0, giving for example "0秒 ·
                            // 12句".
                            val duration = transcription?.fileDuration ?: 0
                            activity.setSubtitle("${duration}秒 · ${sentenceCount}句")
                            return
                        }
                    }
                    activity.setSubtitle("${sentenceCount}句")
                } catch (e: Exception) {
                    Log.e("RecordingFileResult", "[结果页面] 获取录音文件信息失败", e)
                    activity.setSubtitle("${sentenceCount}句")
                }
            } catch (e: Exception) {
                Log.e("RecordingFileResult", "[结果页面] 获取统计信息失败", e)
                // This fallback and the realtime placeholders set binding.w directly instead of
                // going through setSubtitle.
                activity.binding.w.text = "0句"
            }
        } else {
            try {
                val startTimeStr = noteDetail.startTime
                val endTimeStr = noteDetail.endTime
                // If either timestamp is missing, the placeholder text is shown without parsing.
                if (startTimeStr == null || endTimeStr == null) {
                    activity.binding.w.text = "未知时间 · 0秒"
                    return
                }
                try {
                    val startTime = activity.parseServerTime(startTimeStr)
                    val endTime = activity.parseServerTime(endTimeStr)
                    if (startTime != null && endTime != null) {
                        val timeText = activity.formatRelativeTime(startTime)
                        // With integer millisecond values, a start of 1,000,000 and an end of
                        // 1,125,500 give 125, and the fraction is dropped.
                        val duration = (endTime - startTime) / 1000
                        activity.setSubtitle("$timeText · ${duration}秒")
                    } else {
                        activity.binding.w.text = "未知时间 · 0秒"
                    }
                } catch (e: Exception) {
                    Log.e("RecordingFileResult", "[结果页面] 解析时间失败", e)
                    activity.binding.w.text = "未知时间 · 0秒"
                }
            } catch (e: Exception) {
                Log.e("RecordingFileResult", "[结果页面] 获取统计信息失败", e)
                activity.binding.w.text = "未知时间 · 0秒"
            }
        }
    }
}
