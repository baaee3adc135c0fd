package app.recording

import android.util.Log
import kotlinx.coroutines.withContext

/**
 * DeleteTodoLambda2
 * Deletes a todo: when it has a serverId it is deleted remotely first (a failure shows a Toast and stops),
 * then it is deleted locally on Dispatchers.IO, a refresh is flagged and the note is reloaded.
 */
class DeleteTodoLambda2(
    private val todo: com.solvenia.vv.data.local.entity.TodoEntity,
    private val fragment: com.solvenia.vv.ui.voice.RecordingDetailFragment
) {
    suspend fun invoke() {
        try {
            // With no serverId there is nothing to remove remotely, so this branch runs the same
            // local steps as the tail below and returns early.
            if (todo.serverId == null) {
                withContext(kotlinx.coroutines.Dispatchers.IO) {
                    app.recording.LocalTodoDeleter.deleteTodoAndRelatedData(fragment.requireContext(), todo.id, "", fragment.noteId)
                }
                fragment.requireContext().getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("needs_refresh", true).apply()
                android.widget.Toast.makeText(fragment.requireContext(), "操作已完成", android.widget.Toast.LENGTH_SHORT).show()
                // The reload uses the noteId argument, not fragment.noteId; if that argument is
                // missing, the screen is not reloaded.
                fragment.requireArguments().getString("noteId")?.let { noteId -> fragment.loadNote(noteId) }
                return
            }

            // Retrofit returns a Response here, so HTTP errors come back as !isSuccessful rather
            // than as exceptions.
            val resp = withContext(kotlinx.coroutines.Dispatchers.IO) {
                com.solvenia.vv.data.remote.RetrofitClient.getTodoSyncApi(fragment.requireContext()).deleteTodo(todo.serverId)
            }
            if (!resp.isSuccessful) {
                Log.e("RecordingDetail", "远程删除失败: todoId=${todo.id}, serverId=${todo.serverId}, code=${resp.code()}, message=${resp.message()}")
                android.widget.Toast.makeText(fragment.requireContext(), "删除失败：${resp.message()}", android.widget.Toast.LENGTH_SHORT).show()
                return
            }

            withContext(kotlinx.coroutines.Dispatchers.IO) {
                app.recording.LocalTodoDeleter.deleteTodoAndRelatedData(fragment.requireContext(), todo.id, "", fragment.noteId)
            }

            fragment.requireContext().getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("needs_refresh", true).apply()

            android.widget.Toast.makeText(fragment.requireContext(), "操作已完成", android.widget.Toast.LENGTH_SHORT).show()
            fragment.requireArguments().getString("noteId")?.let { noteId -> fragment.loadNote(noteId) }
        } catch (e: Exception) {
            Log.e("RecordingDetail", "删除待办异常: todoId=${todo.id}", e)
            // context is read instead of requireContext() so that a detached fragment skips the
            // toast instead of throwing again.
            fragment.context?.let { android.widget.Toast.makeText(it, "删除失败：${e.message}", android.widget.Toast.LENGTH_SHORT).show() }
        }
    }
}
