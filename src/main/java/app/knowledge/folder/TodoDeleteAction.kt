/*
 * Deletes a to-do in every place it lives: it cancels the alarm, deletes the server copy when
 * there is a server id, then deletes the local row and refreshes the fragment's notes. If the
 * server response fails, the method stops before the local delete, so the row stays. Any exception
 * is caught and shown as a toast.
 */
package app.knowledge.folder

import app.alarm.AlarmScheduler
import com.bumptech.glide.g_2
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TodoDeleteAction(
    private val todo: TodoEntity,
    private val fragment: KnowledgeBaseFragment,
) {
    suspend operator fun invoke() {
        try {
            // 1. 取消闹钟
            todo.alarmId?.let { alarmId ->
                AlarmScheduler.cancelAlarm(fragment.requireContext(), todo.id, alarmId.toInt())
            }

            // 2. 删除远程数据
            if (todo.serverId?.isNotBlank() == true) {
                // Runs the network call on the IO dispatcher. The serverId check above keeps
                // RemoteTodoDeleter's non-null assertion from firing.
                val response = withContext(Dispatchers.IO) {
                    RemoteTodoDeleter(fragment, todo)()
                }

                // Needs both HTTP success and a success flag in the body, so a null body counts as
                // a failure.
                if (!response.isSuccessful || response.body()?.isSuccess() != true) {
                    fragment.showToast(
                        response.body()?.message ?: "删除失败"
                    )
                    return
                }
            }

            // 3. 删除本地数据库
            val applicationContext = fragment.requireContext().applicationContext
            withContext(Dispatchers.IO) { DeleteLocalTodoTask(applicationContext, todo)() }

            g_2.k(fragment.requireContext())
            g_2.j(fragment.requireContext())

            // 4. 提示成功并刷新
            fragment.showToast("操作已完成")
            fragment.pendingFullLoad = true
            fragment.viewModel.refreshNotes(true)

        } catch (e: Exception) {
            fragment.showToast("删除失败：${e.message}")
        }
    }
}
