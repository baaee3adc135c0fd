package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.MainViewModel

class CountValidTodosFirst(
    private val viewModel: MainViewModel,
    private val threshold: Long
) {
    suspend fun run(): Int {
        // The DAO count is returned as is; any exception reaches the caller of run.
        return viewModel.database.todoDao().getValidTodoCount(threshold)
    }
}
