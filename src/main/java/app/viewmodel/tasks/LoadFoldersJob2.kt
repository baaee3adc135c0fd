/*
 * Loads the folder list from the repository into the view model's folder list and status holders.
 * Success fills the list and clears the status, while any failure empties the list and sets a
 * status message. When showLoading is set, errorData is set true before the call and set false in
 * finally, so it is reset on every path.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.ui.viewmodel.FolderManagementViewModel

class LoadFoldersJob2(
    private val showLoading: Boolean,
    private val viewModel: FolderManagementViewModel
) {
    suspend fun execute() {
        if (showLoading) {
            viewModel.errorData.value = true
        }
        try {
            val response = viewModel.folderRepositoryLazy.value.getFolders()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null && body.isSuccess()) {
                    // A successful body with null data yields an empty list, and the status is
                    // still cleared.
                    val list = body.data?.map { Folder.fromDTO(it) } ?: emptyList()
                    viewModel.folderListData.value = list
                    viewModel.statusData.value = null
                } else {
                    viewModel.folderListData.value = emptyList()
                    viewModel.statusData.value = body?.message ?: "加载分类失败"
                }
            } else {
                viewModel.folderListData.value = emptyList()
                viewModel.statusData.value = "加载分类失败：${response.message()}"
            }
        } catch (e: Exception) {
            viewModel.folderListData.value = emptyList()
            viewModel.statusData.value = "加载分类失败：${e.message}"
            Log.e("FolderManagementVM", "loadFolders exception", e)
        } finally {
            if (showLoading) {
                viewModel.errorData.value = false
            }
        }
    }
}
