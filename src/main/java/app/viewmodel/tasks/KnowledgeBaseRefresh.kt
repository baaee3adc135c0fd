package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

/**
 * 刷新知识库
 */
class KnowledgeBaseRefresh(private val viewModel: KnowledgeBaseViewModel) {
    suspend fun refresh() {
        emptyList<Any>()
        viewModel.fetchTodoGroups(resetPage = false)
    }
}
