package app.tasks

import android.util.Log
import android.widget.Toast
import app.alarm.AlarmScheduler
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 添加待办提醒任务：调度闹钟、更新数据库、刷新 UI
 */
class AddTodoReminderTask(
    private val todo: TodoEntity,
    private val reminderTime: Long,
    private val isCalendarReminder: Boolean,
    private val activity: MainActivity
) {
    suspend fun run() {
        try {
            if (todo.alarmId != null) {
                AlarmScheduler.cancelAlarm(activity, todo.id, todo.alarmId)
            }
            val alarmId = AlarmScheduler.scheduleAlarm(activity, todo.id, reminderTime, todo.content ?: "", todo.noteId)
            // A return value of -1 from scheduleAlarm marks failure; that path shows a toast and
            // returns before the loading and refresh flags are touched.
            if (alarmId != -1) {
                try {
                    // A failed database write is ignored here: the alarm stays scheduled and the
                    // success toast still shows.
                    withContext(Dispatchers.IO) {
                        TodoReminderUpdate(activity, todo, alarmId).run()
                    }
                } catch (e: Exception) {
                }
                Toast.makeText(
                    activity,
                    "操作已完成",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Log.e("MainActivity", "设置闹钟失败: todoId=${todo.id}")
                Toast.makeText(activity, "设置提醒失败，请检查权限设置", Toast.LENGTH_SHORT).show()
                return
            }
            activity.viewModel.setLoading(false)
            activity.viewModel.setRefreshTodos(true)
        } catch (e: Exception) {
            Log.e("MainActivity", "添加日历提醒异常: todoId=${todo.id}", e)
            Toast.makeText(activity, "添加日历提醒失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
