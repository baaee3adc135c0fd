package app.recording

import android.content.Context
import android.widget.Toast
import app.alarm.AlarmScheduler
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateTodoTask2(
    private val todo: TodoEntity,
    private val fragment: RecordingDetailFragment,
    private val newDueDate: Long?,
    private val title: String
) {
    suspend fun run() {
        try {
            if (todo.serverId != null) {
                // 上云同步
                val syncResponse = withContext(Dispatchers.IO) {
                    UpdateTodoLambda(todo, fragment, newDueDate, title).run()
                }

                if (!syncResponse.isSuccessful) {
                    android.util.Log.e("RecordingDetail", "远程待办更新失败: todoId=${todo.id}, serverId=${todo.serverId}, code=${syncResponse.code()}, message=${syncResponse.message()}")
                    Toast.makeText(fragment.requireContext(), "保存失败：${syncResponse.message()}", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            // 保存到本地
            withContext(Dispatchers.IO) {
                TodoContentUpdater(todo, fragment, newDueDate, title).run()
            }
        } catch (e: Exception) {
            // Catches failures from both the remote call and the local write; the alarm update
            // lies outside this try.
            android.util.Log.e("RecordingDetail", "更新待办异常: todoId=${todo.id}", e)
            Toast.makeText(fragment.requireContext(), "保存失败：${e.message}", Toast.LENGTH_SHORT).show()
            return
        }

        // 同步更新闹钟：本地完成后再调用，确保在线模式也会更新
        if (newDueDate != todo.dueDate && todo.alarmId != null) {
            // 提醒时间不晚于新的截止时间则保留，否则改用截止时间
            val newReminderTime = todo.reminderTime?.let { oldReminderTime ->
                if (oldReminderTime <= (newDueDate ?: Long.MAX_VALUE)) oldReminderTime else newDueDate
            } ?: newDueDate

            // When both the reminder and the due date are null, the alarm is cancelled (-1: no new
            // alarm id).
            val finalAlarmId = if (newReminderTime == null) -1.also { AlarmScheduler.cancelAlarm(fragment.requireContext(), todo.id, todo.alarmId) }
                else AlarmScheduler.scheduleAlarm(fragment.requireContext(), todo.id, todo.alarmId, newReminderTime, title)

            // 提醒时间有变化时更新本地数据库
            if (newReminderTime != null && newReminderTime != todo.reminderTime) {
                // Reminder choice, traced: a reminder of 100 with a new due date of 200 keeps 100,
                // which is unchanged, so nothing is written. A reminder of 300 with a due date of
                // 200 gives 200. A null due date keeps any reminder, because it is compared
                // against Long.MAX_VALUE.
                withContext(Dispatchers.IO) {
                    UpdateTodoTask(fragment, todo, newReminderTime, finalAlarmId).run()
                }
            }
            // The cancel branch always yields -1, so the stored alarm id is rewritten only when a
            // new alarm was scheduled.
            if (finalAlarmId != -1) {
                withContext(Dispatchers.IO) {
                    UpdateTodoPositionJob(fragment, todo, finalAlarmId).run()
                }
            }
        }

        // 设置刷新标志，当笔记列表返回时需要刷新
        val prefs = fragment.requireContext().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
        // apply writes the flag asynchronously, so the main thread is not blocked.
        prefs.edit().putBoolean("needs_refresh", true).apply()

        // 显示操作成功提示
        Toast.makeText(fragment.requireContext(), "操作已完成", Toast.LENGTH_SHORT).show()

        // 立即刷新待办数据
        fragment.requireArguments().getString("noteId")?.let { fragment.loadNote(it) }
    }
}
