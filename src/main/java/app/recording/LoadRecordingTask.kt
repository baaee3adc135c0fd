/*
 * Shows a note's summary from local storage when one is stored, reading it on the IO dispatcher,
 * and otherwise hands off to the view model's remote load.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadRecordingTask(
    private val viewModel: RecordingDetailViewModel,
    private val noteId: String
) {
    suspend fun run() {
        // 首先尝试从本地数据库获取转换好的文本
        val localContent = withContext(Dispatchers.IO) {
            LocalSummaryLoader(viewModel, noteId).loadSummary()
        }

        // Null, empty or whitespace-only text counts as missing, so only real content skips the
        // remote load.
        if (!localContent.isNullOrBlank()) {
            // 本地已有内容，直接显示
            viewModel.mutableStatus.value = "ready"
            viewModel.mutableResult.value = localContent
        } else {
            // 本地无内容，从远程加载
            viewModel.loadSummary(noteId)
        }
    }
}
