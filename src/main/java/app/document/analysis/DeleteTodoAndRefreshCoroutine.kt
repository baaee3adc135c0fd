package app.document.analysis

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.alarm.AlarmScheduler
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除待办并刷新列表
 * 
 * 删除流程：
 * 1. 取消关联的系统闹钟（通过 AlarmScheduler）
 * 2. 如果有 serverId，调远端 API 删除，失败则不进行本地删除
 * 3. 从本地数据库删除记录
 * 4. 标记刷新标志
 */
internal suspend fun DocumentAnalysisReportActivity.deleteTodoAndRefresh(todo: TodoEntity) {
    try {
        // 1、取消关联的系统通知（如果存在）
        todo.alarmId?.let { alarmIdInt ->
            AlarmScheduler.cancelAlarm(this, todo.id, alarmIdInt.toInt())
        }

        // 2、远端删除（存在 serverId 时）
        val sid = todo.serverId
        // With no server id the remote step is skipped and deletion is local only.
        if (sid != null) {
            val remoteResp = withContext(Dispatchers.IO) { apiService.deleteTodo(sid) }
            if (!remoteResp.isSuccessful) {
                Toast.makeText(this, "删除失败：${remoteResp.message()}", Toast.LENGTH_SHORT).show()
                // Returning here leaves the local row in place, while the alarm cancelled above
                // stays cancelled.
                return
            }
        }

        // 3、本地删除
        withContext(Dispatchers.IO) { database.todoDao().deleteTodo(todo) }

        // 4、标记刷新并提示
        getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            .edit().putBoolean("needs_refresh", true).apply()
        Toast.makeText(this, "操作已完成", Toast.LENGTH_SHORT).show()

        // 5、刷新当前待办列表
        contentLayout?.let { loadTodos(it) }
    } catch (e: Exception) {
        // Any exception, from the alarm cancel or either IO call, lands here after whatever steps
        // already ran.
        Log.w("DocumentReport", "删除待办异常", e)
        Toast.makeText(this, "删除失败：${e.message}", Toast.LENGTH_SHORT).show()
    }
}
