/*
 * Sends a to-do's new title and due time to the server's update endpoint, keyed by its serverId.
 */
package app.knowledge.folder

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.UpdateTodoRequest
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UpdateTodoRequestAction(
    val todo: TodoEntity,
    val fragment: KnowledgeBaseFragment,
    val dueTime: Long?,
    val title: String
) {

    suspend fun run() = fragment.getQuickNoteApi().updateTodo(
        todo.serverId!!,
        UpdateTodoRequest(
            title,
            dueTime?.let { due ->
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(due))
            },
            null
        )
    )
}
