package app.tasks

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity

class UpdateTodoPriorityTask(
    private val activity: MainActivity,
    private val todo: TodoEntity,
    private val rank: Int
) {
    suspend fun run() {
        val db = QuickNoteDatabase.getDatabase(activity)
        db.todoDao().getTodoById(todo.id)?.let { currentTodo ->
            val updatedTodo = currentTodo.copy(alarmId = rank, updatedAt = System.currentTimeMillis())
            db.todoDao().updateTodo(updatedTodo)
        }
    }
}
