package app.document.analysis

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/** Keeps the scheduled [alarmId] on the to-do's local record. */
internal class SaveReminderRecord(
    private val activity: DocumentAnalysisReportActivity,
    private val todo: TodoEntity,
    private val alarmId: Int
) {
    fun execute() = QuickNoteDatabase.getDatabase(activity).todoDao()
        .updateTodo(todo.copy(alarmId = alarmId, updatedAt = System.currentTimeMillis()))
}
