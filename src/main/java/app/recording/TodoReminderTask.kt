package app.recording

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.alarm.AlarmScheduler
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TodoReminderTask(
    private val entity: TodoEntity,
    private val timeMillis: Long,
    private val allDay: Boolean,
    private val fragment: RecordingDetailFragment,
) {
    /** Runs the task as TodoActionHandler calls it. */
    suspend operator fun invoke() = run()

    suspend fun run() {
        try {
            if (entity.alarmId != null) {
                AlarmScheduler.cancelAlarm(fragment.requireContext(), entity.id, entity.alarmId)
            }
            // A null content is passed as an empty string.
            val alarmId = AlarmScheduler.scheduleAlarm(fragment.requireContext(), entity.id, timeMillis, entity.content ?: "")
            // -1 marks a scheduling failure, so the method returns before it saves, sets the flag
            // or reloads.
            if (alarmId == -1) {
                Log.e("RecordingDetail", "设置闹钟失败: todoId=${entity.id}")
                Toast.makeText(fragment.requireContext(), "设置提醒失败，请检查权限设置", Toast.LENGTH_SHORT).show()
                return
            }
            try {
                withContext(Dispatchers.IO) { UpdateTodoPositionJob(fragment, entity, alarmId).invoke() }
            } catch (e: Exception) {
                // The alarm is already scheduled; a failed save does not stop the refresh below
            }
            // needs_refresh in the refresh_flags preferences is written with apply, so the save
            // happens asynchronously.
            fragment.requireContext().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE).edit().putBoolean("needs_refresh", true).apply()
            Toast.makeText(fragment.requireContext(), "操作已完成", Toast.LENGTH_SHORT).show()
            val noteIdStr = fragment.requireArguments().getString("noteId") ?: return
            fragment.loadTodosForNote(noteIdStr)
        } catch (e: Exception) {
            Log.e("RecordingDetail", "添加日历提醒异常: todoId=${entity.id}", e)
            fragment.context?.let { Toast.makeText(it, "添加日历提醒失败：${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }
}
