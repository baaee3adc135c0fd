/*
 * Takes two untyped values from a to-do dialog and dispatches on the action. A non-zero action
 * reads them as new content and an optional due time, then saves the to-do. An action of 0 reads
 * them as a reminder time and a Boolean, then schedules a reminder.
 */
package app.knowledge.folder

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlinx.coroutines.launch

class TodoEditCallback(
    private val fragment: KnowledgeBaseFragment,
    private val todo: TodoEntity,
    private val action: Int
) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        if (action != 0) {
            // A wrong argument type throws ClassCastException here, before any coroutine starts.
            val newContent = p1 as String
            val dueTime = p2 as Long?
            fragment.lifecycleScope.launch {
                SaveTodoAction(todo, fragment, dueTime, newContent).run()
            }
        } else {
            val timeMillis = (p1 as Number).toLong()
            // The second argument must be a Boolean but is not used
            p2 as Boolean
            fragment.lifecycleScope.launch {
                SetTodoReminderTask(todo, fragment, timeMillis).invoke()
            }
        }
    }
}
