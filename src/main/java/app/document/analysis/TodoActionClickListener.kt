package app.document.analysis

import android.view.View
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/** A report to-do row's buttons: 3 sets a reminder; 1, 4 and 6 edit; the others delete. */
class TodoActionClickListener(
    private val activity: DocumentAnalysisReportActivity,
    private val todo: TodoEntity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            3 -> activity.onTodoAlarmSet(todo)
            1, 4, 6 -> activity.showTodoReminder(todo)
            else -> activity.showTodoDialog(todo)
        }
    }
}
