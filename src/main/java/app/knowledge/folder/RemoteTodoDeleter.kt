/*
 * Calls the remote delete for a to-do by its server id, and invoking it throws if that id is null.
 */
package app.knowledge.folder

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment

internal class RemoteTodoDeleter(
    private val fragment: KnowledgeBaseFragment,
    private val todo: TodoEntity,
) {
    suspend operator fun invoke() = fragment.getQuickNoteApi().deleteTodo(todo.serverId!!)
}
