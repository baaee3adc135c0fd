/*
 * Schedules an alarm for a to-do at the given time and writes the returned alarm id and the time
 * back to the database on the IO dispatcher. It then reloads the note list. If scheduling fails,
 * it stops before any database write, so the stored to-do keeps its old reminder.
 */
package app.knowledge.folder

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.alarm.AlarmScheduler

class SetTodoReminderTask(
    private val todo: TodoEntity,
    private val fragment: KnowledgeBaseFragment,
    private val time: Long
) {
    suspend operator fun invoke() {
        try {
            // Reusing the to-do's alarm id replaces its previous alarm instead of leaving it scheduled alongside.
            val reminderId = AlarmScheduler.scheduleAlarm(fragment.requireContext(), todo.id, todo.alarmId, time, todo.content ?: "", todo.noteId)
            // The scheduler returns -1 on failure. The toast and early return skip the database
            // update and the reload.
            if (reminderId == -1) {
                fragment.showToast("设置提醒失败，请稍后再试")
                return
            }
            // The application context is taken on the calling thread, before the switch to IO.
            val appContext = fragment.requireContext().applicationContext
            withContext(Dispatchers.IO) {
                UpdateTodoAlarmTask(appContext, todo, time, reminderId).invoke()
            }
            com.bumptech.glide.g_2.k(fragment.requireContext())
            com.bumptech.glide.g_2.j(fragment.requireContext())
            fragment.showToast("操作已完成")
            fragment.shouldReload = true
            fragment.viewModel.refreshNotes(true)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            fragment.showToast(androidx.core.app.c_2.i(e, StringBuilder("设置提醒失败：")))
        }
    }
}
