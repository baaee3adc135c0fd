package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KnowledgeCountLambda(private val viewModel: KnowledgeBaseViewModel) {
    suspend operator fun invoke() {
        // The count is fetched on the IO dispatcher, and postValue then delivers it to observers
        // on the main thread.
        val todoCount = withContext(Dispatchers.IO) { TodoCountFetcher(viewModel).fetch() }
        viewModel.todoCount.postValue(todoCount)
    }
}
