package app.viewmodel.tasks

import android.app.Application
import android.content.Context
import android.util.Log
import app.document.analysis.OrderingComparator
import com.bumptech.glide.g_2
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载最近笔记（带刷新标记检查）。
 * @param forceRefresh 强制从服务器刷新
 */
class LoadRecentNotesJob(
    private val viewModel: MainViewModel,
    private val forceRefresh: Boolean,
) {

    suspend fun run() {
        var showLoading = false
        try {
            val filterType = viewModel.mutableCurrentFilter.value ?: NoteFilter.ALL
            if (filterType == NoteFilter.TODO) {
                viewModel.loadTodos(false)
                return
            }
            val refreshFlags = viewModel.getApplication<Application>().getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            val needsRefresh = refreshFlags.getBoolean("needs_refresh", false)
            var isMainPageRefresh = forceRefresh || needsRefresh
            if (!isMainPageRefresh) {
                val prefs = viewModel.getApplication<Application>().getSharedPreferences("main_view_model", Context.MODE_PRIVATE)
                isMainPageRefresh = !prefs.getBoolean("has_loaded_notes", false)
            }
            // Voice and document filters show loading only on an explicit forceRefresh, so a
            // pending needs_refresh flag or a first load alone never triggers a server fetch for
            // them.
            showLoading = if (filterType == NoteFilter.VOICE || filterType == NoteFilter.DOCUMENT) {
                forceRefresh
            } else {
                isMainPageRefresh
            }
            if (showLoading) {
                viewModel.mutableIsRefreshing.value = true
                // With the list cleared, a failure before local notes are posted leaves the cache
                // empty, so the catch branch reports a full load failure and resets paging.
                viewModel.mutableNotes.value = emptyList()
            }

            val localNotes = withContext(Dispatchers.IO) { viewModel.recentNotes() }
            val filteredLocalNotes = when (filterType) {
                NoteFilter.VOICE -> localNotes.filter { it.noteType == "VOICE" || it.noteType == "TEXTVIEO" }
                NoteFilter.DOCUMENT -> localNotes.filter { it.noteType == "DOCUMENT" }
                else -> localNotes
            }
            viewModel.mutableNotes.value = filteredLocalNotes.sortedWith(OrderingComparator(viewModel, 1)).take(5).map(g_2::q)
            // Counted before take(5), so six or more matching local notes signal that more exist
            // beyond the five shown.
            viewModel.mutableIsLoadingMore.value = filteredLocalNotes.size > 5

            // 仅在显示加载状态且已登录时从服务器刷新
            if (!showLoading || !viewModel.authTokenStore.isLoggedIn()) return

            val displayed = withContext(Dispatchers.IO) {
                viewModel.loadNoteList(filterType)
            }
            withContext(Dispatchers.IO) {
                NoteSyncTask(this, displayed, viewModel).run()
            }
            viewModel.mutableNotes.value = displayed.map(g_2::q)
            viewModel.mutableIsLoadingMore.value = displayed.size > 5
            viewModel.mutableError.value = null
            viewModel.getApplication<Application>().getSharedPreferences("main_view_model", Context.MODE_PRIVATE).edit().putBoolean("has_loaded_notes", true).commit()
            // Both flags change only after a successful server load, so a failure leaves
            // needs_refresh set and the next call retries.
            if (needsRefresh) refreshFlags.edit().putBoolean("needs_refresh", false).apply()
        } catch (e: Exception) {
            Log.e("MainViewModel", "加载最近笔记失败", e)
            val cachedNotes = viewModel.mutableNotes.value
            if (!cachedNotes.isNullOrEmpty()) {
                viewModel.mutableError.value = viewModel.buildErrorState(e).message
            } else {
                viewModel.mutableError.value = "加载笔记失败：${e.message}"
                viewModel.mutableNotes.value = emptyList()
                viewModel.mutableIsLoadingMore.value = false
            }
        } finally {
            if (showLoading) viewModel.mutableIsRefreshing.value = false
        }
    }
}
