package app.tasks

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * TODO 删除流程:
 * 1. 有 serverId 时先远程删除
 * 2. 删除本地数据
 * 3. Toast 提示"操作已完成"并刷新列表
 */
class TodoDeleteFlow(private val todo: TodoEntity, private val activity: MainActivity) {

    suspend fun run() {
        try {
            // 没有 serverId 时跳过远程删除，直接删除本地数据
            if (todo.serverId != null) {
                val response = withContext(Dispatchers.IO) {
                    activity.api.deleteTodo(todo.serverId)
                }
                // A failed server response is only logged and local deletion still proceeds. As a
                // result, the item can be gone locally while it remains on the server.
                if (!response.isSuccessful) {
                    Log.e("MainActivity", "远程待办删除失败: todoId=${todo.id}, serverId=${todo.serverId}, code=${response.code()}, message=${response.message()}")
                }
                // 不阻止本地删除，继续删除本地数据
            }

            // 从本地数据库删除
            withContext(Dispatchers.IO) {
                val todoDao = QuickNoteDatabase.getDatabase(activity).todoDao()
                todoDao.deleteTodoById(todo.id)
                Log.d("MainActivity", "本地待办已删除: todoId=${todo.id}")
            }

            Toast.makeText(activity, "操作已完成", Toast.LENGTH_SHORT).show()

            val prefs = activity.getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("needs_refresh", true).apply()

            // 重新加载分类和TODO列表
            activity.viewModel.loadTodoGroups(false)
            activity.viewModel.loadTodos(true)
        } catch (e: Exception) {
            // An exception from the API call or the database skips the success toast, the flag and
            // the reloads. The exception message is shown instead.
            Log.e("MainActivity", "删除待办异常: todoId=${todo.id}", e)
            Toast.makeText(activity, "删除失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
