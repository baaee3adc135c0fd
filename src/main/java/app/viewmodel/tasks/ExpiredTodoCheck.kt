package app.viewmodel.tasks

import android.app.Application
import android.content.Context
import a4.TodoGroupItem
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.flow.firstOrNull

/**
 * 检查全部任务中是否有未完成、dueDate 早于 now 且不在已展示分组中的任务；
 * 若有且距上次检查超过 5 分钟，则记录本次检查时间并返回 true。
 */
class ExpiredTodoCheck(
    private val items: List<TodoGroupItem>,
    private val viewModel: MainViewModel,
    private val nowMillis: Long,
) {

    suspend fun run(): Boolean {
        val existingIds = items
            .flatMap { it.todos }
            .map { it.id }
            .toSet()

        val allTodos = viewModel.database.todoDao().getAllTodos().firstOrNull() ?: emptyList()

        val hasExpiredDue = allTodos.any {
            !it.isCompleted && it.dueDate != null && it.dueDate < nowMillis && it.id !in existingIds
        }

        if (!hasExpiredDue) return false

        val prefs = viewModel.getApplication<Application>().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
        val lastCheck = prefs.getLong("last_expired_check", 0L)
        // Example: last check 1,000,000 and now 1,300,000 gives exactly 300,000, which still
        // returns false; the five-minute window must be exceeded, not just reached.
        if (nowMillis - lastCheck <= 300_000L) return false

        prefs.edit().putLong("last_expired_check", nowMillis).apply()
        return true
    }
}
