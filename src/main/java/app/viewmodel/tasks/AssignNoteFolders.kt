/*
 * Sends a note's full folder list to the server. On success it refreshes the view model's notes
 * and folders and signals FolderUpdated; any failure or exception instead lands in errorMessage.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.remote.dto.UpdateNoteFolderRequest
import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

class AssignNoteFolders(
    private val viewModel: KnowledgeBaseViewModel,
    private val noteId: String,
    private val folderIds: List<Long>
) {
    suspend fun run() {
        try {
            val response = viewModel.apiService.updateNoteFolder(
                noteId,
                UpdateNoteFolderRequest(folderIds.firstOrNull(), folderIds)
            )
            // Both the HTTP status and the body's own success flag must pass; a null body counts
            // as failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                viewModel.refreshNotes(true)
                viewModel.loadFolders()
                viewModel.pendingAction.value = FolderUpdated(noteId)
            } else {
                val message = response.body()?.message ?: response.message()
                val body = response.errorBody()?.string()
                Log.e(
                    "KnowledgeBaseViewModel",
                    "assign folders failed code=${response.code()} message=$message body=$body"
                )
                viewModel.errorMessage.value = "分类失败：$message"
            }
        } catch (e: Exception) {
            Log.e("KnowledgeBaseViewModel", "assign folders exception", e)
            viewModel.errorMessage.value = "分类失败：${e.message}"
        }
    }
}
