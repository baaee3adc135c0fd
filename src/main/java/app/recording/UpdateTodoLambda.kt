package app.recording

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.UpdateTodoRequest
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class UpdateTodoLambda(
    private val todo: TodoEntity,
    private val fragment: RecordingDetailFragment,
    private val timestamp: Long?,
    private val title: String?,
) {
    suspend fun run() = fragment.apiService.updateTodo(
        todo.serverId ?: todo.id,
        UpdateTodoRequest(
            title = title,
            // Time is sent as local ISO date-time without zone, or null when not set
            timestamp?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(it)) },
            priority = null
        )
    )
}
