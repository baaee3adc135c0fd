/*
 * Updates a stored to-do's due date and writes the given priority into its alarmId. It also stamps
 * updatedAt with the current time.
 */
package app.knowledge.folder

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity

class UpdateTodoPriorityAction(
    val appContext: Context,
    val todo: TodoEntity,
    val dueTime: Long?,
    val priority: Int
) {

    suspend fun run() {
        val db = QuickNoteDatabase.getDatabase(appContext)
        // A to-do missing from the database is left alone, and nothing is written.
        val stored = db.todoDao().getTodoById(todo.id) ?: return
        db.todoDao().updateTodo(
            stored.copy(dueDate = dueTime, alarmId = priority, updatedAt = System.currentTimeMillis())
        )
    }
}
