/*
 * Creates a folder through the repository API with a color not already used by the listed folders.
 * Progress is shown through errorData and the outcome through statusData. errorData is set true at
 * the start. The finally block resets it only when the create did not succeed, because a
 * successful create hands that reset to refreshFolders.
 */
package app.viewmodel.tasks

import android.util.Log
import app.voice.FolderColors
import com.solvenia.vv.data.remote.dto.CreateFolderRequest
import com.solvenia.vv.ui.viewmodel.FolderManagementViewModel

class CreateFolderAction(
    private val viewModel: FolderManagementViewModel,
    private val folderName: String
) {
    suspend fun createFolder() {
        // 成功后交由刷新流程处理加载状态，此时不再清除
        var isLoading = false
        try {
            // 显示正在创建
            viewModel.errorData.value = true

            // If the folder list is null or a color is null, the result is an empty or shorter
            // list, so pickUnusedColor always gets a non-null list of colors already in use.
            val existingColors = viewModel.folderListData.value
                ?.map { it.color }
                ?.filterNotNull()
                ?: emptyList()

            val availableColors = FolderColors.colorPalette
            val selectedColor = FolderColors.pickUnusedColor(existingColors)

            val createRequest = CreateFolderRequest(folderName, selectedColor)

            createRequest.toString()

            val api = viewModel.folderRepositoryLazy.value
            val response = api.createFolder(createRequest)

            if (response.isSuccessful) {
                val apiResponse = response.body()
                // A null body is treated like isSuccess() returning false, so it falls back to the
                // default failure message.
                if (apiResponse?.isSuccess() == true) {
                    // 创建成功，清除错误并刷新列表
                    viewModel.statusData.value = null
                    // This flag is set before refreshFolders runs, so the finally block leaves
                    // errorData alone even if the refresh throws.
                    isLoading = true

                    try {
                        viewModel.refreshFolders()
                    } catch (e: Exception) {
                        viewModel.statusData.value = "创建分类失败：${e.message}"
                        Log.e("FolderManagementVM", "createFolder exception", e)
                    }
                } else {
                    // 业务失败
                    val errorMsg = apiResponse?.message ?: "创建分类失败"
                    viewModel.statusData.value = errorMsg
                    apiResponse?.message
                }
            } else {
                // 请求失败
                val errorMsg = "创建失败：${response.message()}"
                viewModel.statusData.value = errorMsg
                response.code()
                response.message()
            }

        } catch (e: Exception) {
            // Any exception from building or sending the request ends here with isLoading still
            // false, so finally clears the creating indicator.
            viewModel.statusData.value = "创建分类失败：${e.message}"
            Log.e("FolderManagementVM", "createFolder exception", e)
        } finally {
            // 清除加载状态
            if (!isLoading) {
                viewModel.errorData.value = false
            }
        }
    }
}
