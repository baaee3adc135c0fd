/*
 * Saves edited text for one transcription segment in three steps: the local database, then the
 * in-memory cached segments, then the server. A server failure is only logged, so the success
 * message still shows. A failure in the local steps skips the rest and sets an error message.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.RecordingFileResultViewModel

class UpdateSegmentTextJob(
    private val noteId: String,
    private val segmentId: Long,
    private val segmentText: String,
    private val viewModel: RecordingFileResultViewModel
) {
    suspend fun execute() {
        try {
            // 1. 更新本地数据库
            viewModel.transcriptionManager.updateNoteTimestamp(noteId, segmentId, segmentText)

            // 2. 更新内存中的缓存（cachedSegments）
            var updated = false
            viewModel.cachedSegments.forEachIndexed { index, segment ->
                if (segment.id == segmentId) {
                    // Every segment with a matching id is replaced with a copy carrying the new
                    // text.
                    viewModel.cachedSegments[index] = segment.copy(text = segmentText)
                    updated = true
                }
            }
            // A fresh list copy is published only when a cached segment matched, so observers
            // receive a new value.
            if (updated) {
                // 触发更新以通知 UI
                viewModel.mutableSegments.value = viewModel.cachedSegments.toList()
            }

            // 3. 更新服务器（如果可能）
            val updateRequest = mapOf("segmentText" to segmentText)
            try {
                viewModel.apiService.updateTranscriptionSegment(noteId, segmentId, updateRequest)
            } catch (e: Exception) {
                Log.e("RecordingFileResultVM", "[更新内容] 服务器更新异常，但本地已更新", e)
                // 服务器更新失败不影响本地操作
            }

            // 4. 显示成功消息
            viewModel.mutableLoaded.value = "内容已保存"
        } catch (e: Exception) {
            Log.e("RecordingFileResultVM", "[更新内容] 更新失败", e)
            viewModel.mutableErrorMessage.value = "更新转录文本失败: ${e.message}"
        }
    }
}
