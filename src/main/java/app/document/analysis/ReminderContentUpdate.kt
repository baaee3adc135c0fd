package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves a to-do's edited [content] and due time: locally, then on the server when it has a server id; reloads the report's to-dos. */
internal class ReminderContentUpdate(
    private val todo: TodoEntity,
    private val activity: DocumentAnalysisReportActivity,
    private val dueTime: Long?,
    private val content: String
) {
    suspend fun execute() {
        try {
            withContext(Dispatchers.IO) {
                QuickNoteDatabase.getDatabase(activity).todoDao()
                    .updateTodo(todo.copy(content = content, dueDate = dueTime, updatedAt = System.currentTimeMillis()))
                if (todo.serverId != null) RemoteTodoUpdater(todo, activity, dueTime, content).update()
            }
            activity.contentLayout?.let { activity.loadTodos(it) }
            Toast.makeText(activity, "操作已完成", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, "保存失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
