/*
 * Deletes one folder through the view model's folder repository and reports the outcome through
 * its errorData and statusData fields. errorData is set to true before the request. Every failure
 * path sets it back to false in the finally block. After a confirmed delete it stays true, and the
 * folder list is refreshed.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.ui.viewmodel.FolderManagementViewModel

/**
 * 删除单个文件夹的协程任务：调用删除接口，成功后刷新文件夹，失败时写入错误信息。
 */
class DeleteFolderCoroutine(
    private val viewModel: FolderManagementViewModel,
    private val folderId: String
) {
    suspend fun execute() {
        // 删除成功后不在 finally 中重置状态
        var success = false
        try {
            viewModel.errorData.value = true
            val response = viewModel.folderRepositoryLazy.value.deleteFolder(folderId)
            // The delete counts as done only when the HTTP call succeeds and a non-null body also
            // reports isSuccess(); each other case writes its own message to statusData.
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.isSuccess()) {
                    viewModel.statusData.value = null
                    success = true
                    // A refresh failure here only sets a status message; success is already true,
                    // so errorData is left true.
                    try {
                        viewModel.refreshFolders()
                    } catch (ex: Exception) {
                        viewModel.statusData.value = "删除失败：" + ex.message
                        Log.e("FolderManagementVM", "deleteFolder exception", ex)
                    }
                } else {
                    viewModel.statusData.value = body?.message ?: "删除失败"
                    body?.message
                }
            } else {
                viewModel.statusData.value = "删除失败：" + response.message()
                response.code()
                response.message()
            }
        } catch (e: Exception) {
            viewModel.statusData.value = "删除失败：" + e.message
            Log.e("FolderManagementVM", "deleteFolder exception", e)
        } finally {
            // This runs for the non-success HTTP, failed-body and thrown-exception paths alike.
            if (!success) {
                viewModel.errorData.value = false
            }
        }
    }
}
