package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.MainViewModel

class CountValidTodosSecond(
    private val viewModel: MainViewModel,
    private val threshold: Long
) {
    suspend fun run(): Int {
        // Returns the DAO count unchanged; exceptions are not caught here but propagate.
        return viewModel.database.todoDao().getValidTodoCount(threshold)
    }
}
