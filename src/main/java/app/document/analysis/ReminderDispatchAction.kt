/*
 * Turns a two-argument callback into reminder work for one to-do. Kind 0 schedules a reminder at
 * the time in p1, and any other kind updates the to-do's content from p1 with an optional reminder
 * time in p2.
 */
package app.document.analysis

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.launch

internal class ReminderDispatchAction(
    private val activity: DocumentAnalysisReportActivity,
    private val todo: TodoEntity,
    private val kind: Int
) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            // p1 is the reminder time
            0 -> {
                val p1l = (p1 as Number).toLong()
                // Work runs on the activity's lifecycle scope, so invoke returns at once, and the
                // work is cancelled if the activity is destroyed before it finishes.
                activity.lifecycleScope.launch {
                    ReminderSaveAction(todo, activity, p1l).execute()
                }
            }
            // p1 is the new content, p2 the optional reminder time
            else -> {
                val content = p1 as String
                val triggerTime = p2 as Long?
                activity.lifecycleScope.launch {
                    ReminderContentUpdate(todo, activity, triggerTime, content).execute()
                }
            }
        }
    }
}
