/*
 * Runs one of two actions on a to-do. Any non-zero action launches deletion in the fragment's
 * lifecycle scope, while 0 opens the reminder picker and clears the fragment's pending calendar
 * to-do.
 */
package app.knowledge.folder

import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlinx.coroutines.launch

class TodoActionLambda(
    private val fragment: KnowledgeBaseFragment,
    private val todo: TodoEntity,
    private val action: Int
) : Function0<Unit> {
    override fun invoke() {
        if (action != 0) {
            fragment.lifecycleScope.launch { TodoDeleteAction(todo, fragment).invoke() }
        } else {
            fragment.showReminderPicker(todo)
            fragment.pendingCalendarTodo = null
        }
    }
}
