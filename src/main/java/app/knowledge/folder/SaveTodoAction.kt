/*
 * Saves a to-do's edited title and due time. A to-do with a server id is updated remotely first.
 * Only if that succeeds is the local row updated, the alarm rescheduled and the notes reloaded.
 */
package app.knowledge.folder

import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveTodoAction(
    val todo: TodoEntity,
    val fragment: KnowledgeBaseFragment,
    val dueTime: Long?,
    val title: String
) {

    suspend fun run() {
        try {
            // A null or blank serverId skips the remote call, so local-only to-dos are saved
            // locally.
            if (!todo.serverId.isNullOrBlank()) {
                val response = withContext(Dispatchers.IO) {
                    UpdateTodoRequestAction(todo, fragment, dueTime, title).run()
                }
                // A failed HTTP status, a null body or a body not reporting success all stop here,
                // before any local write.
                if (!response.isSuccessful || response.body()?.isSuccess() != true) {
                    val msg = response.body()?.message ?: "保存失败"
                    fragment.showToast(msg)
                    return
                }
            }
            val appContext = fragment.requireContext().applicationContext
            withContext(Dispatchers.IO) {
                UpdateLocalTodoAction(appContext, todo, title, dueTime).run()
            }
            KnowledgeBaseFragment.scheduleTodoAlarm(todo, fragment, dueTime, title)
            com.bumptech.glide.g_2.k(fragment.requireContext())
            com.bumptech.glide.g_2.j(fragment.requireContext())
            fragment.showToast("操作已完成")
            fragment.pendingFullLoad = true
            fragment.viewModel.refreshNotes(true)
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            throw e
        } catch (e: Exception) {
            // A null exception message is appended as the text null.
            fragment.showToast("保存失败：" + e.message)
        }
    }
}
