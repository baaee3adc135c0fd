/*
 * Loads one page of transcript segments for a file. It tries transcriptionManager's local pages
 * first and otherwise passes the load to loadTranscriptions. Local pages build up in
 * cachedSegments and are published to mutableSegments. The integer returned by deleteNoteById is
 * used as the total segment count for the hasMore and empty flags. On errors, mutableErrorMessage
 * is set and the empty flag depends on whether any local data exists.
 */
package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.RecordingFileResultViewModel
import java.util.concurrent.CancellationException

class LoadTranscriptPagesAction(
    private val viewModel: RecordingFileResultViewModel,
    private val fileId: String,
    private val pageNumber: Int,
    private val pageSize: Int
) {
    suspend fun loadTranscriptPages() {
        var isLocalFile = false
        try {
            val pageData = viewModel.transcriptionManager.getNotePage(fileId, pageNumber, pageSize)

            if (pageData.isNotEmpty()) {
                isLocalFile = true

                // Page 0 starts a new list and later pages append to it, so later pages assume the
                // earlier ones are already cached.
                if (pageNumber == 0) {
                    viewModel.cachedSegments.clear()
                }

                viewModel.cachedSegments.addAll(pageData)

                // toList publishes a copy, so observers never hold the mutable cache itself.
                viewModel.mutableSegments.value = viewModel.cachedSegments.toList()

                val summaryInfo = viewModel.transcriptionManager.deleteNoteById(fileId)
                val totalSegments = summaryInfo

                // Example: 40 cached of 100 total gives true, and 100 of 100 gives false.
                viewModel.mutableHasMore.value = (viewModel.cachedSegments.size < totalSegments)
                viewModel.mutableHasMore.value

                if (viewModel.useLocalOnly) {
                    viewModel.cachedSegments.size
                } else {
                    viewModel.cachedSegments.size
                }

                // pageData was non-empty, so cachedSegments is non-empty here and mutableEmpty
                // always ends up false on this path.
                val dbEmpty = (summaryInfo == 0)
                viewModel.mutableEmpty.value = (dbEmpty && viewModel.cachedSegments.isEmpty())
                viewModel.mutableLoading.value = false

                return
            } else {
                val summaryInfo = viewModel.transcriptionManager.deleteNoteById(fileId)
                // A positive count marks the file as local even though this page was empty, and
                // that flag is passed on to loadTranscriptions.
                isLocalFile = summaryInfo > 0

                // 第2步：如果是纯本地模式，直接显示本地数据（即使为空）
                if (viewModel.useLocalOnly) {
                    viewModel.mutableHasMore.value = false
                    viewModel.mutableEmpty.value = viewModel.cachedSegments.isEmpty()
                    viewModel.mutableLoading.value = false
                    return
                }

                // 第3步：交给 loadTranscriptions 继续加载
                viewModel.loadTranscriptions(fileId, pageNumber, pageSize, isLocalFile)
                return
            }
        } catch (e: Exception) {
            // Rethrows coroutine cancellation so it propagates instead of being shown as a load
            // error.
            if (e is CancellationException) throw e

            viewModel.mutableErrorMessage.value = "加载数据失败: ${e.message}"

            // When local data was found or a later page failed, the content already shown is kept
            // by setting empty to false.
            if (isLocalFile || pageNumber != 0) {
                viewModel.mutableLoadComplete.value = true
                viewModel.mutableEmpty.value = false
            } else {
                val summaryInfo = viewModel.transcriptionManager.deleteNoteById(fileId)
                val dbExists = (summaryInfo > 0)

                // On a failed first page, the screen is shown as empty only if the count is zero
                // and nothing is cached.
                if (!dbExists && viewModel.cachedSegments.isEmpty()) {
                    viewModel.mutableLoadComplete.value = true
                    viewModel.mutableEmpty.value = true
                } else {
                    viewModel.mutableLoadComplete.value = true
                    viewModel.mutableEmpty.value = false
                }
            }
        }
        // Only the catch path reaches this line, because every path through the try block returns
        // earlier.
        viewModel.mutableLoading.value = false
    }
}
