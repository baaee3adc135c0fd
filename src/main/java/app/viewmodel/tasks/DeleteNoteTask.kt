package app.viewmodel.tasks

import android.app.Application
import android.util.Log
import com.solvenia.vv.ui.viewmodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DeleteNoteTask(
    private val viewModel: MainViewModel,
    private val noteId: String
) {
    suspend fun run() {
        try {
            try {
                // 归档笔记
                val response = viewModel.apiService.archiveNote(noteId)
                
                // A null body counts as failure because of the != true check; any failure is only
                // logged, so the local archive still runs.
                if (!response.isSuccessful || response.body()?.isSuccess() != true) {
                    // 仍然尝试本地标记
                    Log.w("MainViewModel", "归档笔记失败: noteId=$noteId, code=${response.code()}")
                }
            } catch (e: Exception) {
                // Network exceptions are swallowed here, so only failures in the later local steps
                // reach the outer catch.
                Log.e("MainViewModel", "归档笔记异常: noteId=$noteId", e)
            }
            
            // 本地标记为已归档
            withContext(Dispatchers.IO) {
                ArchiveNoteJob(viewModel, noteId).execute()
            }
            
            // 持久化删除标记
            val application = viewModel.getApplication<Application>()
            // Because this is a set, deleting the same note twice stores its id once; for example,
            // {"a"} plus "b" is saved as "a,b".
            val deletedIds = viewModel.getDeletedNoteIds().toMutableSet()
            deletedIds.add(noteId)
            val prefs = application.getSharedPreferences("main_view_model", android.content.Context.MODE_PRIVATE)
            prefs.edit().putString("deleted_note_ids", deletedIds.joinToString(",")).apply()
            
            deletedIds.joinToString(",")
            com.bumptech.glide.g_2.k(application)
            com.bumptech.glide.g_2.h(application).edit().putBoolean("needs_refresh", true).apply()

            // 刷新 TODO 分组
            viewModel.loadSummary(forceRefresh = true)
            if (viewModel.mutableCurrentFilter.value == NoteFilter.TODO) {
                viewModel.mutableTodoGroups.value = emptyList()
                viewModel.loadTodos(forceRefresh = true)
            }
            viewModel.loadNotes(forceRefresh = true)
            
            // 2秒后清除删除标记
            delay(2000)
            // Only this note's id is dropped; ids added by other deletes stay.
            val remainingIds = prefs.getString("deleted_note_ids", null)
                ?.split(",")?.filter { it.isNotEmpty() && it != noteId }.orEmpty()
            // When no ids remain, the key is removed rather than saved as an empty string.
            if (remainingIds.isEmpty()) {
                prefs.edit().remove("deleted_note_ids").apply()
            } else {
                prefs.edit().putString("deleted_note_ids", remainingIds.joinToString(",")).apply()
            }
            
        } catch (e: Exception) {
            // Failures in the local archive job, the preference writes or the reloads end up here.
            Log.e("MainViewModel", "删除笔记失败: noteId=$noteId", e)
            viewModel.mutableError.value = "删除失败：${e.message}"
        }
    }
}
