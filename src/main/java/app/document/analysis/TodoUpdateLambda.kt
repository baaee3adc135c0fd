package app.document.analysis

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

internal class TodoUpdateLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val todo: TodoEntity,
    private val status: Int
) {
    fun run() {
        val db = QuickNoteDatabase.getDatabase(activity)
        val current = db.todoDao().getTodoById(todo.id)
        if (current == null) return
        db.todoDao().updateTodo(
            current.copy(
                status = status,
                updatedAt = System.currentTimeMillis()
            )
        )
    }
}
