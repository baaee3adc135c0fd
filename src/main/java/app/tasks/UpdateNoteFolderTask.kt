/*
 * Sends the note's new folder list to the backend. On success it clears the cached folders,
 * reloads notes and sets `needs_refresh` in `refresh_flags`; any failure shows a toast instead.
 */
package app.tasks

import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.remote.dto.UpdateNoteFolderRequest
import com.solvenia.vv.ui.MainActivity

import android.widget.Toast

/**
 * 更新笔记所属文件夹的任务。
 *
 * <p>调用后端 API 更新笔记的文件夹，成功后清空 folders 缓存、刷新笔记列表并设置刷新标记。</p>
 */
class UpdateNoteFolderTask(
    private val activity: MainActivity,
    private val note: Note,
    private val folderIds: List<Long>
) {

    /**
     * 执行更新笔记文件夹操作。
     *
     * <p>成功后清除 folders 缓存、刷新笔记列表，并在 refresh_flags 偏好中设置刷新标记；
     * 失败时提示错误信息。</p>
     */
    suspend fun run() {
        try {
            // folderId takes the first id in the list. For [7, 9] it is 7; for an empty list it is
            // null and folderIds is sent empty.
            val request = UpdateNoteFolderRequest(
                folderId = folderIds.firstOrNull(),
                folderIds = folderIds
            )
            val response = activity.api.updateNoteFolder(note.id, request)
            // The request counts as a success only if the HTTP status is successful and the body
            // reports success. A null body counts as failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                Toast.makeText(activity, "分类已更新", Toast.LENGTH_SHORT).show()
                // 清空文件夹缓存
                activity.folders = emptyList()
                // 刷新笔记列表
                activity.viewModel.loadNotes(true)
                // 设置刷新标记
                val prefs = activity.getSharedPreferences("refresh_flags", android.content.Context.MODE_PRIVATE)
                prefs.edit().putBoolean("needs_refresh", true).apply()
            } else {
                // The toast shows the body's message if there is one, and falls back to the HTTP
                // status message otherwise.
                Toast.makeText(activity, "分类失败：${response.body()?.message ?: response.message()}", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Exceptions from the request are caught here, so none propagate out of run(); only
            // e.message is shown.
            Toast.makeText(activity, "分类失败：${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
