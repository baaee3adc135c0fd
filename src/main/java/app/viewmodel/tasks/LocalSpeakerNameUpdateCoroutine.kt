/*
 * Renames a speaker locally. It writes the edited segment through transcriptionManager, rewrites
 * every cached segment with the same speakerId, and then publishes a copy of the cache to
 * mutableSegments.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.RecordingFileResultViewModel

/**
 * 仅在本地更新（不同步服务器）说话人姓名的协程任务。
 */
class LocalSpeakerNameUpdateCoroutine(
    private val recordingId: String,
    private val segmentId: Long,
    private val newSpeakerName: String,
    private val viewModel: RecordingFileResultViewModel
) {
    suspend fun execute() {
        try {
            // 获取被修改片段的 speakerId
            val targetSegment = viewModel.cachedSegments.firstOrNull { it.id == segmentId } ?: return
            val speakerId = targetSegment.speakerId

            // 1. 先更新本地数据库
            viewModel.transcriptionManager.updateNoteField(recordingId, segmentId, newSpeakerName)

            // 2. 同步更新内存中所有 cachedSegments 内相同 speakerId 的说话人姓名
            var updatedCount = 0
            // Replacing by index keeps the list size fixed. With speakerIds [A, B, A] and an edit
            // on an A segment, indices 0 and 2 are replaced.
            viewModel.cachedSegments.forEachIndexed { index, segment ->
                if (segment.speakerId == speakerId) {
                    viewModel.cachedSegments[index] = segment.copy(speakerName = newSpeakerName)
                    updatedCount++
                }
            }

            // 3. 触发 UI 刷新
            viewModel.mutableSegments.value = viewModel.cachedSegments.toList()

            viewModel.mutableLoaded.value = "备注已保存"
        } catch (e: Exception) {
            // An exception from the database write skips the in-memory update and the saved
            // message.
            Log.e("RecordingFileResultVM", "[更新备注-仅本地] 更新失败", e)
            viewModel.mutableErrorMessage.value = "更新说话人姓名失败: ${e.message}"
        }
    }
}
