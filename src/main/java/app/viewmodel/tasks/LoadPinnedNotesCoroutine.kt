/*
 * Fetches pinned notes into the view model's allNotes and falls back to an empty list on any
 * failure. It always re-applies the filters afterwards, so the displayed list reflects the new
 * data.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel
import kotlinx.coroutines.CoroutineScope

class LoadPinnedNotesCoroutine(val viewModel: KnowledgeBaseViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val response = viewModel.apiService.getPinnedNotes()
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse != null && apiResponse.isSuccess()) {
                    viewModel.allNotes = response.body()?.data ?: emptyList()
                    return
                }
            }
            // Reached on an HTTP error or an unsuccessful body; the server's message is shown only
            // when one exists.
            viewModel.allNotes = emptyList()
            val str = response.body()?.message
            if (str != null) {
                viewModel.errorMessage.value = str
            }
        } catch (e: Exception) {
            viewModel.allNotes = emptyList()
            viewModel.errorMessage.value = "加载置顶笔记失败：" + e.message
        } finally {
            // This runs in finally, so it also runs after the early return on success.
            viewModel.applyFilters()
        }
    }
}
