package app.tasks

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity

class TodoAlarmUpdater(
    private val todoEntity: TodoEntity,
    private val activity: android.content.Context,
    private val dueTime: Long?,
    private val content: String,
) {

    suspend fun update() {
        val db = QuickNoteDatabase.getDatabase(activity)
        val todo = db.todoDao().getTodoById(todoEntity.id) ?: return
        // The reloaded row is copied rather than the passed entity, so its other fields stay
        // current.
        db.todoDao().updateTodo(todo.copy(content = content, dueDate = dueTime, updatedAt = System.currentTimeMillis()))
    }
}
