package app.tasks

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity

/**
 * 待办提醒更新：将 alarmId 写入 TodoEntity 并持久化到数据库
 */
class TodoReminderUpdate(
    private val activity: MainActivity,
    private val todo: TodoEntity,
    private val alarmId: Int
) {
    suspend fun run() {
        val database = QuickNoteDatabase.getDatabase(activity)
        val freshTodo = database.todoDao().getTodoById(todo.id)
        if (freshTodo != null) {
            val updatedTodo = freshTodo.copy(alarmId = alarmId, updatedAt = System.currentTimeMillis())
            database.todoDao().updateTodo(updatedTodo)
        }
    }
}
