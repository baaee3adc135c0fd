package app.recording

import android.widget.Toast
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.CreateTodoRequest
import com.solvenia.vv.data.remote.dto.TodoItemDTO
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class CreateTodoTask(
    private val title: String,
    private val desc: String,
    private val dueTime: Long?,
    private val fragment: RecordingDetailFragment
) {
    suspend fun run() {
        try {
            val todoId = java.util.UUID.randomUUID().toString()
            val now = System.currentTimeMillis()
            val todo = com.solvenia.vv.data.local.entity.TodoEntity(
                todoId = todoId,
                title = title,
                sourceType = "MANUAL",
                sourceNoteId = desc,
                dueTime = dueTime,
                reminderTime = null,
                isCompleted = false,
                completedAt = null,
                priority = null,
                createdAt = now,
                updatedAt = System.currentTimeMillis(),
                deletedAt = null,
                syncStatus = "LOCAL",
                needsResync = true,
                calendarEventId = null
            )

            // The local row is written before any network work, so it exists even when the server
            // call fails.
            withContext(Dispatchers.IO) {
                SaveTodoLocallyJob(fragment, todo, todoId).run()
            }

            try {
                // The pattern has no zone offset, so dueTime is rendered in the device's default
                // zone. A null dueTime is sent as null.
                val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                val dueTimeStr = dueTime?.let {
                    dateFormat.format(java.util.Date(it))
                }

                val req = CreateTodoRequest(title, desc, dueTimeStr, null)

                val response: Response<ApiResponse<TodoItemDTO>> = withContext(Dispatchers.IO) {
                    CreateTodoCall(fragment, req).call()
                }

                // Both an HTTP 2xx status and isSuccess == true are required. A missing body
                // counts as failure.
                if (response.isSuccessful && response.body()?.isSuccess == true) {
                    val data = response.body()?.data
                    if (data != null) {
                        withContext(Dispatchers.IO) {
                            TodoSyncTask(fragment, data, todoId, todo).run()
                        }
                    }
                } else {
                    response.code()
                }
            } catch (e: Exception) {
                android.util.Log.e("RecordingDetail", "待办同步到远程异常: todoId=$todoId", e)
                // 同步失败不影响本地数据，不提示用户
            }

            // The flag in "refresh_flags" tells other screens that reads these prefs to reload.
            val refreshPrefs = fragment.requireContext().getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE)
            refreshPrefs.edit().putBoolean("needs_refresh", true).apply()
            fragment.loadNote(desc)
            // Posting to contentContainer defers the follow-up until the view's current message
            // queue work is done.
            fragment.binding.contentContainer.post(RecordingDetailRunnable(fragment, 1))
            Toast.makeText(fragment.requireContext(), "待办已添加", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            android.util.Log.e("RecordingDetail", "创建待办失败: noteId=$desc", e)
            fragment.context?.let { Toast.makeText(it, "创建待办失败：${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }
}
