/*
 * Rewrites a to-do's content and due time in the local database and stamps the update time. It
 * reloads the row by id and copies it, so the other stored fields are kept. If no row exists,
 * nothing is written.
 */
package app.knowledge.folder

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity

internal class TodoStatusUpdater(
    private val appContext: Context,
    private val todo: TodoEntity,
    private val content: String,
    private val dueTime: Long?,
) {
    suspend operator fun invoke() {
        val database = QuickNoteDatabase.getDatabase(appContext)
        val dao = database.todoDao()
        val oldTodo = dao.getTodoById(todo.id)
        oldTodo?.let {
            dao.updateTodo(
                it.copy(
                    content = content,
                    dueDate = dueTime,
                    updatedAt = System.currentTimeMillis(),
                ),
            )
        }
    }
}
