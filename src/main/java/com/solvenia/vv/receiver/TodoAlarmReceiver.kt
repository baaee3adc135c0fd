package com.solvenia.vv.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.solvenia.vv.R

/**
 * 待办提醒 BroadcastReceiver
 *
 * 当待办闹钟触发时，显示系统通知。
 * 点击通知后打开录音详情页。
 */
class TodoAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val todoId = intent.getStringExtra("todoId") ?: return
        val content = intent.getStringExtra("content") ?: ""
        val alarmTime = intent.getLongExtra("alarmTime", 0L)

        // 创建通知渠道
        val channelId = "todo_alarm_channel"
        // Creating a channel with an id that already exists keeps the user's settings for it and
        // only refreshes its name and description.
        val channel = NotificationChannel(
            channelId,
            "待办提醒",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "待办事项提醒通知"
            enableVibration(true)
            enableLights(true)
        }
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)

        // 点击通知打开录音详情页
        val intent2 = Intent(context, com.solvenia.vv.ui.voice.RecordingDetailHostActivity::class.java).apply {
            putExtra("noteId", intent.getStringExtra("noteId"))
            // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK
            // replaces any task already there.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            todoId.hashCode(),
            intent2,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 构建通知
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("待办提醒")
            .setContentText(content)
            .setStyle(NotificationCompat.BigTextStyle().bigText(content))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The hash may be negative: -20000 becomes -10000, which is still a usable id.
        notificationManager.notify(todoId.hashCode() + 10000, notification)
    }
}
