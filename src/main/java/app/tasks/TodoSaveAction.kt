package app.tasks

import android.util.Log
import android.widget.Toast
import app.alarm.AlarmScheduler
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun todoSaveAction(
    todo: TodoEntity,
    activity: MainActivity,
    dueDate: Long?,
    alarmTag: String
) {
    var finalDueDate = dueDate
    try {
        // 如果有 serverId，同步更新远程服务器
        if (todo.serverId != null) {
            todo.id
            todo.serverId

            val updateResponse =
                withContext(Dispatchers.IO) { SyncTodoUpdateTask(activity, todo, finalDueDate, alarmTag).run() }

            // Unsuccessful response: log the code and message, show them, and leave local data and
            // alarms untouched.
            if (!updateResponse.isSuccessful) {
                Log.e(
                    "MainActivity",
                    "远程待办更新失败: todoId=" + todo.id + ", serverId=" + todo.serverId + ", code=" + updateResponse.code() + ", message=" + updateResponse.message()
                )
                // 显示错误提示
                Toast.makeText(activity, "保存失败：" + updateResponse.message(), Toast.LENGTH_SHORT)
                    .show()
                return  // 远程失败时不继续更新本地
            }

            todo.id
            todo.serverId
        } else {
            todo.id
            todo.serverId
        }

        withContext(Dispatchers.IO) { TodoAlarmUpdater(todo, activity, finalDueDate, alarmTag).update() }

        // 截止时间变更且已有提醒时，重新安排提醒
        if (finalDueDate != todo.dueDate && todo.alarmId != null) {
            // 提醒时间取提醒时间与截止时间中较早者
            var alarmTime = finalDueDate
            val reminderMillis = todo.reminderTime
            if (reminderMillis != null) {
                // A null due date counts as Long.MAX_VALUE, so the earlier time wins. Example:
                // reminder 1000 and due 5000 give 1000. Reminder 9000 and due 5000 give 5000.
                // Reminder 1000 with no due date gives 1000.
                if (reminderMillis <= (alarmTime ?: Long.MAX_VALUE)) {
                    alarmTime = reminderMillis
                }
            }

            // With neither a reminder nor a due date, the alarm is cancelled (-1: no new alarm id).
            val newAlarmId = if (alarmTime == null) -1.also { AlarmScheduler.cancelAlarm(activity, todo.id, todo.alarmId) } else
                AlarmScheduler.scheduleAlarm(
                    activity,
                    todo.id,
                    todo.alarmId,
                    alarmTime,
                    alarmTag
                )

            // Only stores the alarm time when it differs from the current reminder, for example
            // when a due date earlier than the reminder was chosen.
            if (alarmTime != null && alarmTime != todo.reminderTime) {
                withContext(Dispatchers.IO) { UpdateTodoReminderTask(activity, todo, alarmTime, newAlarmId).run() }
            }

            // -1 marks the cancel path, so the new alarm id is passed on only after an alarm was
            // scheduled.
            if (newAlarmId != -1) {
                withContext(Dispatchers.IO) { UpdateTodoPriorityTask(activity, todo, newAlarmId).run() }
            }
        }

        // 设置刷新标记
        activity.getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE)
            .edit()
            .putBoolean("needs_refresh", true)
            .apply()

        // 显示成功提示
        Toast.makeText(activity, "操作已完成", Toast.LENGTH_SHORT).show()

        // 重新加载数据
        activity.viewModel.loadTodoGroups(false)
        // Reloads run only after a save without exceptions. The group load passes false and the
        // list load passes true.
        activity.viewModel.loadTodos(true)
    } catch (e: Exception) {
        // Any exception from the remote call, the IO tasks or alarm scheduling ends here. It is
        // not rethrown, and no refresh flag or reload happens.
        Log.e("MainActivity", "更新待办异常: todoId=" + todo.id, e)
        Toast.makeText(activity, "保存失败：" + e.message, Toast.LENGTH_SHORT).show()
    }
}
