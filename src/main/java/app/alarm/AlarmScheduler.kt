package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.solvenia.vv.receiver.TodoAlarmReceiver

/** Schedules and cancels a to-do's reminder: an alarm that fires [TodoAlarmReceiver]. The alarm id is the PendingIntent's request code; -1 means it failed. */
object AlarmScheduler {

    @JvmStatic
    fun scheduleAlarm(context: Context, todoId: String, time: Long, content: String, noteId: String? = null): Int =
        scheduleAlarm(context, todoId, null, time, content, noteId)

    /** Schedules at [time], reusing [alarmId] when the to-do has one. */
    @JvmStatic
    fun scheduleAlarm(context: Context, todoId: String, alarmId: Int?, time: Long, content: String, noteId: String? = null): Int {
        val id = alarmId ?: todoId.hashCode()
        return try {
            val intent = Intent(context, TodoAlarmReceiver::class.java)
                .putExtra("todoId", todoId).putExtra("content", content).putExtra("alarmTime", time).putExtra("noteId", noteId)
            val pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val am = context.getSystemService(AlarmManager::class.java)
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi)
            else am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi)
            id
        } catch (e: Exception) {
            Log.e("AlarmScheduler", "schedule failed: todoId=$todoId", e)
            -1
        }
    }

    @JvmStatic
    fun cancelAlarm(context: Context, todoId: String, alarmId: Int?) {
        val pi = PendingIntent.getBroadcast(context, alarmId ?: todoId.hashCode(), Intent(context, TodoAlarmReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) ?: return
        context.getSystemService(AlarmManager::class.java).cancel(pi)
        pi.cancel()
    }
}
