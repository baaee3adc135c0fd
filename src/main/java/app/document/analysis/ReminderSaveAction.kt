/*
 * Schedules an alarm for a to-do at triggerTime and saves the returned alarm id off the main
 * thread. It then reloads the to-do list, marks the analysis as loaded, sets a shared
 * needs_refresh flag and shows a completion toast. Scheduling and saving share one error path and
 * the refresh steps have another, so a failure after the record is saved still shows the reminder
 * error toast.
 */
package app.document.analysis

import app.alarm.AlarmScheduler
import android.content.Context
import android.widget.Toast
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReminderSaveAction(
    private val todo: TodoEntity,
    private val activity: DocumentAnalysisReportActivity,
    private val triggerTime: Long
) {
    suspend fun execute() {
        try {
            // Reusing the to-do's alarm id replaces an existing alarm.
            val alarmId = AlarmScheduler.scheduleAlarm(activity, todo.id, todo.alarmId, triggerTime, todo.content, todo.noteId)
            // -1 means the reminder could not be scheduled
            if (alarmId == -1) {
                Toast.makeText(activity, "设置提醒失败，请检查权限设置", Toast.LENGTH_SHORT).show()
                return
            }
            // The record is written on the IO dispatcher, and execution then resumes on the
            // caller's context, so the later view and toast calls run where execute was started.
            withContext(Dispatchers.IO) {
                SaveReminderRecord(activity, todo, alarmId).execute()
            }
        } catch (e: Exception) {
            showSetReminderError(e)
            return
        }
        try {
            val entity = activity.contentLayout
            // The to-do list is reloaded only when contentLayout is non-null; the flag and toast
            // steps run either way.
            if (entity != null) {
                activity.loadTodos(entity)
            }
            activity.analysisLoaded = true
            // apply stores the flag asynchronously, so this call does not wait for the write to
            // reach disk.
            activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("needs_refresh", true)
                .apply()
            Toast.makeText(activity, "操作已完成", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            showSetReminderError(e)
        }
    }

    private fun showSetReminderError(e: Exception) {
        // The toast shows the returned prefix text followed by the exception message.
        val msg = androidx.core.app.c_2.w("DocumentReport", "设置提醒异常", e, "添加日历提醒失败：")
            .append(e.message)
            .toString()
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
