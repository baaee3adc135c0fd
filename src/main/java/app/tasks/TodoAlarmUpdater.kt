package app.tasks

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity

class TodoAlarmUpdater(
    private val todoEntity: TodoEntity,
    private val activity: MainActivity,
    private val dueTime: Long?,
    private val content: String,
) {

    suspend fun update() {
        val db = QuickNoteDatabase.getDatabase(activity)
        val todo = db.todoDao().getTodoById(todoEntity.id) ?: return
        db.todoDao().updateTodo(todo.copy(content = content, dueDate = dueTime, updatedAt = System.currentTimeMillis()))
    }
}
