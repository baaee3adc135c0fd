/*
 * Loads the first page of a note's transcription into the view model and sets its loading, error,
 * has-more, page and sync-status state. It copies the constructor values onto the view model,
 * reads the local voice-note row and the note's sync status on the IO dispatcher, then asks the
 * repository for page 0 with a page size of 20. When the remote fetch returns null or throws, the
 * cached local transcription decides how the failure shows: has-more is set only when that cache
 * is empty on page 0.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingTranscriptionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载转写结果的第一页，远程失败时根据本地缓存决定是否提示错误。
 */
class FirstPageLoader(
    private val viewModel: RecordingTranscriptionViewModel,
    private val noteId: String,
    private val localTimestamp: Long?,
    private val sourceUrl: String?,
    private val sourceTag: String?
) {

    suspend fun load() {
        // Raised here and cleared in the finally block, so it drops on success, on a null result
        // and on an exception.
        viewModel._loading.value = true
        viewModel.pendingNoteId = noteId
        viewModel.sessionDuration = localTimestamp
        viewModel.transcriptTitle = sourceUrl
        viewModel.draftTitle = sourceTag
        try {
            val db = QuickNoteDatabase.getDatabase(viewModel.getApplication())
            val local = withContext(Dispatchers.IO) {
                db.localVoiceNoteDao().getNoteByNoteId(noteId)
            }

            // 根据查询结果确定isSearching
            if (local != null) {
                viewModel.isSearching = local.isTranscriptionComplete
                // Resumes after the last cached page: lastFetchedPage 2 gives page 3, while a
                // negative value such as -1 starts at 0.
                viewModel.currentPage = if (local.lastFetchedPage >= 0) {
                    local.lastFetchedPage + 1
                } else {
                    0
                }
            } else {
                viewModel.isSearching = false
                viewModel.currentPage = 0
            }

            // 查询同步状态
            val syncStatus = withContext(Dispatchers.IO) {
                db.noteDao().getNoteById(noteId)?.transcriptionSyncStatus
            }
            // Only an exact match with the synced string counts; a missing note row gives null and
            // so is reported as unsynced.
            val isSynced = syncStatus == "已同步"

            // Reset before fetching, so the page-0 check in the null branch below always holds on
            // this path.
            viewModel.pageNumber = 0
            viewModel._hasMore.value = false
            viewModel._error.value = ""

            val resp = viewModel.repository.fetchPage(noteId, viewModel.pageNumber, 20, sourceUrl, sourceTag)

            if (resp == null) {
                // 检查本地是否已有转写内容
                val hasLocalContent = local?.transcriptionJson != null && 
                    !local.transcriptionJson.isNullOrBlank() && 
                    local.transcriptionJson != "[]"
                
                // Cached content means a non-null, non-blank JSON string other than an empty
                // array; with such content a null result is silent and adds no retry message.
                if (!hasLocalContent && viewModel.pageNumber == 0) {
                    // 本地没有内容，且是第一页，提示加载失败
                    viewModel._hasMore.value = true
                    viewModel._error.value = "加载失败，请重试"
                }
            } else {
                // [正常响应] 重置状态
                viewModel._hasMore.value = false
                viewModel._error.value = ""
            }

            // Assigned even when resp is null, so a failed fetch also publishes null as the
            // transcription list.
            viewModel._transcriptions.value = resp
            viewModel._status.value =
                if (!isSynced) "未同步" else "已同步"
        } catch (e: Exception) {
            Log.e(TAG, "loadFirstPage异常", e)
            // Unlike the null-result path, this error keeps the exception message, and the
            // has-more flag below is set without replacing it.
            viewModel._error.value = "加载失败: ${e.message}"

            // 在IO线程查询本地状态
            val local = withContext(Dispatchers.IO) {
                QuickNoteDatabase.getDatabase(viewModel.getApplication())
                    .localVoiceNoteDao()
                    .getNoteByNoteId(noteId)
            }
            
            // 检查本地是否已有转写内容
            val hasLocalContent = local?.transcriptionJson != null && 
                !local.transcriptionJson.isNullOrBlank() && 
                local.transcriptionJson != "[]"
            
            // pageNumber is only reset to 0 after the first database reads, so an exception thrown
            // before that point checks whatever page the view model already held.
            if (!hasLocalContent && viewModel.pageNumber == 0) {
                // 本地没有内容，且是第一页
                viewModel._hasMore.value = true
            }
        } finally {
            viewModel._loading.value = false
        }
    }

    companion object {

        private const val TAG = "RecordingTranscriptionVM"
    }
}
