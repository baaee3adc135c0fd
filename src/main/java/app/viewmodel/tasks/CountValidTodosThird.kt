package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.MainViewModel

class CountValidTodosThird(
    private val viewModel: MainViewModel,
    private val threshold: Long
) {
    suspend fun run(): Int {
        // The threshold goes straight to the DAO; its exceptions propagate to the caller.
        return viewModel.database.todoDao().getValidTodoCount(threshold)
    }
}
