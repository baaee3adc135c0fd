/*
 * Fills the result page's stats line for a note. REALTIME recordings get a relative start time and
 * a length in seconds; other recordings get a sentence count, plus a file duration when the note
 * is not local-only. Database, transcription and network reads run on Dispatchers.IO, and the text
 * is then written in the caller's context. Each failure is logged and falls back to a shorter text
 * or a placeholder, so no exception leaves this function.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 读取该录音的统计信息（时间、时长、句数），更新结果页的统计文字。
 *
 * 分两种情况：
 * - REALTIME 录音：使用 NoteEntity 的起止时间，缺失且同步失败时从本地录音记录补全
 * - 其他录音：获取句数，非仅本地时再获取录音文件时长
 */
suspend fun RecordingFileResultActivity.loadRecordingFileStats(
    entity: NoteEntity,
    isLocalOnly: Boolean,
    noteId: String
) {
    if (recordingType == "REALTIME") {
        // 实时录音：按起止时间显示日期和时长
        try {
            var startTime: Long? = entity.startTime
            var endTime: Long? = entity.endTime

            // 起止时间缺失且同步失败时，从本地录音记录补全
            if ((startTime == null || endTime == null) && syncStatus == "FAILED") {
                try {
                    val localEntity = withContext(Dispatchers.IO) { QuickNoteDatabase.getDatabase(this@loadRecordingFileStats).localVoiceNoteDao().getNoteByNoteId(noteId) }
                    if (localEntity != null) {
                        // A non-null local value replaces the entity's value. A null local value
                        // keeps the entity's value, so a partial local record can fill in just the
                        // missing end.
                        localEntity.startTime?.let { startTime = it }
                        endTime = localEntity.endTime ?: endTime
                    }
                } catch (e: Exception) {
                    Log.e("RecordingFileResult", "[结果页面] 获取LocalVoiceNoteEntity时间失败", e)
                }
            }
            if (startTime != null && endTime != null) {
                // startTime and endTime are reassigned inside a lambda, so the compiler cannot
                // smart-cast them and `!!` is needed. Integer division truncates to whole seconds:
                // start 1000, end 4500 gives 3.
                val duration = (endTime!! - startTime!!) / 1000
                val formattedDate = formatRelativeTime(startTime!!)
                setSubtitle("$formattedDate · ${duration}秒")
            } else {
                // The placeholder goes directly to tvStats rather than through setSubtitle.
                binding.tvStats.text = "未知时间 · 0秒"
            }
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[结果页面] 获取统计信息失败", e)
            binding.tvStats.text = "未知时间 · 0秒"
        }
    } else {
        // 其他录音：显示句数，非仅本地时再加上录音文件时长
        try {
            // 获取转写句子数
            val sentenceCount = withContext(Dispatchers.IO) { transcriptionManager.findNoteById(noteId) }.size

            // Local-only notes skip the network call entirely.
            if (isLocalOnly) {
                setSubtitle("${sentenceCount}句")
            } else {
                try {
                    // 获取录音文件信息（包含时长）
                    val response = withContext(Dispatchers.IO) { apiService.getRecordingFileByNoteId(noteId) }
                    // The HTTP status and the body's own success flag must both pass. A missing
                    // data object or fileDuration is shown as 0秒.
                    if (response.isSuccessful && response.body()?.isSuccess() == true) {
                        val data = response.body()?.data
                        val duration = data?.fileDuration ?: 0
                        setSubtitle("${duration}秒 · ${sentenceCount}句")
                    } else {
                        setSubtitle("${sentenceCount}句")
                    }
                } catch (e: Exception) {
                    // A network error still shows the sentence count that was already read.
                    Log.e("RecordingFileResult", "[结果页面] 获取录音文件信息失败", e)
                    setSubtitle("${sentenceCount}句")
                }
            }
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "[结果页面] 获取统计信息失败", e)
            // Reached only when the sentence lookup itself throws, so no count is available here.
            binding.tvStats.text = "0句"
        }
    }
}
