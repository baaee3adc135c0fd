/*
 * Archives one note through the view model's API service and reports the outcome in pendingAction.
 * A successful response whose result reports success sets DeletedState and calls
 * refreshNotes(true). Anything else, including a thrown exception, sets ErrorState.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel

class ArchiveNoteLambda(
    private val viewModel: KnowledgeBaseViewModel,
    private val noteId: String
) {
    suspend operator fun invoke() {
        try {
            val response = viewModel.apiService.archiveNote(noteId)
            if (response.isSuccessful) {
                val result = response.body()
                if (result != null && result.isSuccess()) {
                    viewModel.pendingAction.value =
                        DeletedState(noteId)

                    // 触发刷新
                    viewModel.refreshNotes(true)
                    // Returning here keeps the success path from reaching the ErrorState below.
                    return
                }
            }
            val body = response.body()
            val message =
                body?.message ?: response.message()
            viewModel.pendingAction.value =
                ErrorState("删除失败：" + message)
        } catch (e: Exception) {
            viewModel.pendingAction.value =
                ErrorState(
                    "删除失败：" + e.message
                )
        }
    }
}
