/*
 * Saves edited segment text to local storage, then updates the matching entries in the view
 * model's cached segment list and publishes a fresh copy so observers see the change.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.RecordingFileResultViewModel

class UpdateSegmentTextTask(
    private val noteId: String,
    private val segmentId: Long,
    private val text: String,
    private val viewModel: RecordingFileResultViewModel
) {
    suspend fun run() {
        try {
            text.take(50)
            
            // 仅更新本地数据库
            viewModel.transcriptionManager.updateNoteTimestamp(noteId, segmentId, text)
            
            // 更新内存中的片段列表
            val currentList = viewModel.cachedSegments
            var found = false
            // Every entry with a matching id is replaced, not only the first one.
            for (i in currentList.indices) {
                if (currentList[i].id == segmentId) {
                    currentList[i] = currentList[i].copy(text = text)
                    found = true
                }
            }
            // With no match, the published list is left as it was.
            if (found) {
                viewModel.mutableSegments.value = currentList.toList()
            }
            
            // This success message is set even when no cached segment matched.
            viewModel.mutableLoaded.value = "内容已保存"
        } catch (e: Exception) {
            Log.e("RecordingFileResultVM", "[更新内容-仅本地] 更新失败", e)
            viewModel.mutableErrorMessage.value = "更新转录文本失败: ${e.message}"
        }
    }
}
