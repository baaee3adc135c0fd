package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.MainViewModel

/**
 * 删除本地所有待办数据的任务，返回所写日志调用的结果。
 */
class DeleteLocalTodosCoroutine(
    private val viewModel: MainViewModel
) {
    fun execute(): Int {
        // The returned Int comes from Log.d or Log.e, not from a deleted-row count.
        return try {
            viewModel.database.todoDao().deleteAllTodos()

            Log.d("MainViewModel", "已删除本地所有待办数据")
        } catch (e: Exception) {
            Log.e("MainViewModel", "删除本地所有待办数据失败", e)
        }
    }
}
