package app.tasks

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.UpdateTodoRequest
import com.solvenia.vv.ui.MainActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SyncTodoUpdateTask(
    private val activity: MainActivity,
    private val todo: TodoEntity,
    private val timeMillis: Long?,
    private val title: String
) {
    suspend fun run(): retrofit2.Response<*> {
        val updateRequest = UpdateTodoRequest(
            title,
            timeMillis?.let {
                // Formats device-local time with no zone offset and no milliseconds. A null
                // timeMillis sends a null dueTime.
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                sdf.format(Date(it))
            },
            null
        )
        return activity.api.updateTodo(todo.serverId!!, updateRequest)
    }
}
