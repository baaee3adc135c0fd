package app.tasks

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity

class UpdateTodoReminderTask(
    private val activity: MainActivity,
    private val todo: TodoEntity,
    private val timeInMillis: Long?,
    private val repeatRule: Int
) {
    suspend fun run() {
        val db = QuickNoteDatabase.getDatabase(activity)
        db.todoDao().getTodoById(todo.id)?.let { currentTodo ->
            val updatedTodo = currentTodo.copy(
                reminderTime = timeInMillis,
                alarmId = repeatRule,
                updatedAt = System.currentTimeMillis()
            )
            db.todoDao().updateTodo(updatedTodo)
        }
    }
}
