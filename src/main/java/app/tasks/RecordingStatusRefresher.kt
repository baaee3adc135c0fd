package app.tasks

import android.util.Log
import android.widget.Toast

import com.solvenia.vv.data.model.Note
import com.solvenia.vv.ui.MainActivity

internal class RecordingStatusRefresher(
    private val note: Note,
    private val activity: MainActivity
) {
    suspend fun run() {
        try {
            val response = activity.api.getRecordingFileByNoteId(note.id)
            // Success needs both an HTTP success status and a body whose isSuccess() is true, so a
            // null body counts as a failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                activity.viewModel.loadTodoGroups(forceRefresh = true)
                activity.viewModel.loadNotes(forceRefresh = true)
                activity.viewModel.loadTodos(forceRefresh = true)
                Toast.makeText(activity, "状态已刷新", Toast.LENGTH_SHORT).show()
            } else {
                response.code()
                response.message()
                Toast.makeText(activity, "刷新失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "刷新录音文件状态异常: noteId=${note.id}", e)
            Toast.makeText(activity, "刷新失败，请检查网络", Toast.LENGTH_SHORT).show()
        }
    }
}
