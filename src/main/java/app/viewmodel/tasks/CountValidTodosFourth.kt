package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.MainViewModel

class CountValidTodosFourth(
    private val viewModel: MainViewModel,
    private val threshold: Long
) {
    suspend fun run(): Int {
        // No caching or error handling: each call queries the DAO count directly.
        return viewModel.database.todoDao().getValidTodoCount(threshold)
    }
}
