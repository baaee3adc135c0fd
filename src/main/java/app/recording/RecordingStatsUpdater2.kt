/*
 * Refreshes the stats line using the recording file's duration from apiService and a sentence
 * count supplied by the caller. Unlike loadRecordingFileStats, an exception here is only logged
 * and leaves the current text unchanged.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取录音文件时长，联同传入的句子数更新统计文字。
 */
suspend fun RecordingFileResultActivity.updateRecordingStats(sentenceCount: Int, recordingId: String) {
    try {
        val response = withContext(Dispatchers.IO) {
            apiService.getRecordingFileByNoteId(recordingId)
        }
        // A null fileDuration is shown as 0秒. A rejected response falls back to the count alone.
        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            val data = response.body()?.data
            val duration = data?.fileDuration ?: 0
            setSubtitle("${duration}秒 · ${sentenceCount}句")
        } else {
            setSubtitle("${sentenceCount}句")
        }
    } catch (e: Exception) {
        Log.e("RecordingFileResult", "[结果页面] 更新统计信息失败", e)
    }
}
