/*
 * Fetches the next page of segments for one transcription id and merges it into the view model's
 * live state. Page size is fixed at 20. pageNumber advances only when a non-empty page arrives, so
 * a failed or empty fetch requests the same page again next time.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.ui.voice.RecordingTranscriptionViewModel

/**
 * 单个任务：加载更多转录片段。
 */
class LoadMoreTranscriptionTask(
    private val viewModel: RecordingTranscriptionViewModel,
    private val transcriptionId: String
) {
    suspend fun execute() {
        try {
            // For example, with pageNumber 2 this requests page 3, and 3 is stored only if that
            // page has content.
            val nextPage = viewModel.pageNumber + 1
            val newData = viewModel.repository.fetchPage(
                transcriptionId,
                nextPage,
                20,
                viewModel.transcriptTitle,
                viewModel.draftTitle
            )
            if (newData != null && newData.content.isNotEmpty()) {
                viewModel.pageNumber = nextPage
                val currentData = viewModel._transcriptions.value
                if (currentData != null) {
                    // New segments are appended after the existing ones, while total is taken from
                    // the newest response.
                    val updatedContent = currentData.content + newData.content
                    viewModel._transcriptions.value = currentData.copy(
                        content = updatedContent,
                        total = newData.total
                    )
                } else {
                    viewModel._transcriptions.value = newData
                }
                viewModel._hasMore.value = false
                viewModel._error.value = ""
            } else if (newData == null) {
                viewModel._hasMore.value = true
                viewModel._error.value = "加载失败，请重试"
            }
        } catch (e: Exception) {
            Log.e("RecordingTranscriptionVM", "loadMore异常", e)
            viewModel._error.value = "加载失败: ${e.message}"
            viewModel._hasMore.value = true
        }
    }
}
