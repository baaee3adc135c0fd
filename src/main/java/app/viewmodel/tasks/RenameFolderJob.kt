/*
 * Renames a folder through the repository's update call, sending the new name with a color, then
 * refreshes the folder list on success. errorData is set true at the start. Finally sets it false
 * unless refreshFolders was reached, leaving that flag to the refresh. HTTP failures, failed
 * bodies and thrown exceptions each set a status message.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.data.remote.dto.CreateFolderRequest
import com.solvenia.vv.ui.viewmodel.FolderManagementViewModel
import app.voice.FolderColors

class RenameFolderJob(
    private val viewModel: FolderManagementViewModel,
    private val folderName: String,
    private val folder: Folder
) {
    suspend fun execute() {
        // 开始刷新列表后，加载状态由刷新流程负责关闭
        var refreshStarted = false
        try {
            viewModel.errorData.value = true

            // 文件夹没有颜色时按新名称取色
            val stableColor =
                folder.color ?: FolderColors.colorForName(folderName)

            val response = viewModel.folderRepositoryLazy.value.updateFolder(
                folder.id,
                CreateFolderRequest(folderName, stableColor)
            )

            if (!response.isSuccessful) {
                viewModel.statusData.value = "重命名失败：${response.message()}"
                // Returning here still runs finally, which sets errorData false.
                return
            }
            val body = response.body()
            if (body == null || !body.isSuccess()) {
                viewModel.statusData.value = body?.message ?: "重命名失败"
                return
            }
            viewModel.statusData.value = null
            refreshStarted = true
            viewModel.refreshFolders()
        } catch (e: Exception) {
            viewModel.statusData.value = "重命名失败：${e.message}"
            Log.e("FolderManagementVM", "renameFolder exception", e)
        } finally {
            if (!refreshStarted) {
                viewModel.errorData.value = false
            }
        }
    }
}
