/*
 * Deletes one to-do row from the local database, using the id of the given entity, when invoked.
 */
package app.knowledge.folder

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity

internal class DeleteLocalTodoTask(
    private val appContext: Context,
    private val todo: TodoEntity,
) {
    suspend operator fun invoke() = QuickNoteDatabase.getDatabase(appContext).todoDao().deleteTodoById(todo.id)
}
