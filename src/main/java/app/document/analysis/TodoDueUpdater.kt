package app.document.analysis

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * 更新待办时间/优先级（本地DB）
 */
class TodoDueUpdater(
    private val activity: DocumentAnalysisReportActivity,
    private val entity: TodoEntity,
    private val dueTime: Long?,
    private val priority: Int?
) {
    fun update() {
        val db = QuickNoteDatabase.getDatabase(activity)
        // A row that no longer exists is skipped; a null dueTime or priority clears that field.
        db.todoDao().getTodoById(entity.id)?.let { local ->
            db.todoDao().updateTodo(local.copy(dueDate = dueTime, priority = priority, updatedAt = System.currentTimeMillis()))
        }
    }
}
