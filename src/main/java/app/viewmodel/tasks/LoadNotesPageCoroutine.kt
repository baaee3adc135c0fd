/*
 * Loads one page of notes for the knowledge base, using the view model's folder, note type,
 * keyword, date range, page and sort settings. It then writes reminders on the IO dispatcher and
 * merges the items into the list. The view model's page and canLoadMore fields carry the paging
 * state from one call to the next. Every exit path, failures included, clears isLoading and
 * whichever refresh or load-more flag matches isRefresh.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.KnowledgeBaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadNotesPageCoroutine(val viewModel: KnowledgeBaseViewModel, val isRefresh: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val (effectiveStartDate, effectiveEndDate) = viewModel.formattedDateRange()
            val page = viewModel.page
            // A blank keyword is sent as null rather than as an empty string.
            val response = viewModel.getApiService().getNotes(viewModel.folderId, viewModel.noteTypeParam(), false, viewModel.keyword.ifBlank { null }, effectiveStartDate, effectiveEndDate, page, viewModel.initialPageSize, viewModel.sortOrder.value)
            if (!response.isSuccessful) {
                viewModel.canLoadMore = false
                viewModel.errorMessage.value = "加载笔记失败：" + response.message()
                return
            }
            val apiResponse = response.body()
            if (apiResponse == null || !apiResponse.isSuccess() || apiResponse.data == null) {
                viewModel.canLoadMore = false
                viewModel.errorMessage.value = apiResponse?.message ?: "加载笔记失败"
                return
            }
            val pageData = apiResponse.data
            val items = pageData.content
            // Reminders are written before the merge, so the list changes only after that IO work
            // has finished.
            withContext(Dispatchers.IO, ReminderWriter(viewModel, items))
            KnowledgeBaseViewModel.mergeNotes(viewModel, items, isRefresh)
            val totalPages = pageData.totalPages
            // For example, page 2 of 3 advances to page 3, while page 3 of 3, or a totalPages of
            // 0, stops further loading.
            if (totalPages != 0 && page < totalPages) {
                viewModel.page = page + 1
            } else {
                viewModel.canLoadMore = false
            }
        } catch (e: Exception) {
            viewModel.canLoadMore = false
            viewModel.errorMessage.value = "加载笔记失败：" + e.message
        } finally {
            viewModel.isLoading = false
            if (isRefresh) {
                viewModel.isRefreshing.value = false
            } else {
                viewModel.isLoadingMore.value = false
            }
        }
    }
}
