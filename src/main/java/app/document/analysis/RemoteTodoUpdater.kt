package app.document.analysis

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.UpdateTodoRequest
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 更新待办时间/标题（远端）
 */
class RemoteTodoUpdater(
    private val entity: TodoEntity,
    private val activity: DocumentAnalysisReportActivity,
    private val dueTime: Long?,
    private val title: String
) {
    suspend fun update() = run {
        // The pattern carries no zone, so the due time is written in the device's default time
        // zone; a null dueTime stays null.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val req = UpdateTodoRequest(
            title = title,
            dueTime = dueTime?.let { formatter.format(Date(it)) },
            priority = null
        )
        // Throws NullPointerException before any request when the entity's serverId is null.
        activity.apiService.updateTodo(entity.serverId!!, req)
    }
}
