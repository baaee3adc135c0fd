package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.TodoCenterViewModel

class LoadTodosJob(
    private val viewModel: TodoCenterViewModel,
    private val completedOnly: Boolean
) {
    suspend fun run() {
        try {
            viewModel.loading.value = true
            val response = viewModel.apiService.value.getTodos()
            if (response.isSuccessful && response.body() != null) {
                val todos = response.body() ?: emptyList()
                if (completedOnly) {
                    viewModel.countData.value = todos
                } else {
                    viewModel.todoListData.value = todos
                }
            } else {
                viewModel.errorData.value = "加载待办失败"
            }
        } catch (e: Exception) {
            viewModel.errorData.value = "加载待办失败：${e.message}"
        } finally {
            // This runs after success, failure and exception alike, so loading is always cleared.
            viewModel.loading.value = false
        }
    }
}
