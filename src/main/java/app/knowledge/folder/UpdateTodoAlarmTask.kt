/*
 * Saves a to-do's new reminder time and alarm id to the local database and stamps updatedAt. It
 * runs synchronously, and SetTodoReminderTask calls it on Dispatchers.IO.
 */
package app.knowledge.folder

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity

class UpdateTodoAlarmTask(
    private val appContext: Context,
    private val todo: TodoEntity,
    private val time: Long,
    private val reminderId: Int
) {
    operator fun invoke() {
        val db = QuickNoteDatabase.getDatabase(appContext)
        // The row is re-read so its other fields keep their stored values; if the to-do no longer
        // exists, nothing is written.
        db.todoDao().getTodoById(todo.id)?.let { fresh ->
            db.todoDao().updateTodo(
                fresh.copy(
                    reminderTime = time,
                    alarmId = reminderId,
                    updatedAt = System.currentTimeMillis()
                )
            )
        }
    }
}
