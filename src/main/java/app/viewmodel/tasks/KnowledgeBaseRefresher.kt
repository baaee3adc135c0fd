package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

class KnowledgeBaseRefresher(
    private val viewModel: KnowledgeBaseViewModel,
    private val refreshing: Boolean
) {
    /**
     * Raises the refresh or load-more flag for this mode, and finally clears the same flag even if
     * fetchTodoGroups throws.
     */
    suspend fun refresh() {
        if (refreshing) {
            viewModel.isRefreshing.value = true
        } else {
            viewModel.isLoadingMore.value = true
        }
        try {
            emptyList<Any>()
            if (refreshing) {
                viewModel.fetchTodoGroups(resetPage = true)
            } else {
                viewModel.fetchTodoGroups(resetPage = false)
            }
        } finally {
            if (refreshing) {
                viewModel.isRefreshing.value = false
            } else {
                viewModel.isLoadingMore.value = false
            }
        }
    }
}
