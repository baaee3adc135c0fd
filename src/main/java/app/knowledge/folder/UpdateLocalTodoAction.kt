package app.knowledge.folder

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity

/** Saves an edited to-do's [content] and [dueDate] in the local database. */
class UpdateLocalTodoAction(
    private val appContext: Context,
    private val todo: TodoEntity,
    private val content: String,
    private val dueDate: Long?
) {
    fun run() {
        val dao = QuickNoteDatabase.getDatabase(appContext).todoDao()
        dao.getTodoById(todo.id)?.let { dao.updateTodo(it.copy(content = content, dueDate = dueDate, updatedAt = System.currentTimeMillis())) }
    }
}
