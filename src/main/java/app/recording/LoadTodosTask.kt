package app.recording

import android.util.Log
import android.view.View
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadTodos(fragment: RecordingDetailFragment, noteId: String) {
        try {
            val cachedTodos = withContext(Dispatchers.IO) {
                fragment.loadCachedTodos(noteId)
            }
            if (cachedTodos.isNotEmpty()) {
                cachedTodos.size
                fragment.binding.todoSection.visibility = View.VISIBLE
                fragment.renderTodos(cachedTodos)
            }

            val freshTodos = withContext(Dispatchers.IO) {
                fragment.fetchTodos(noteId, cachedTodos)
            }

            if (freshTodos.isNotEmpty() && freshTodos != cachedTodos) {
                freshTodos.size
                fragment.binding.todoSection.visibility = View.VISIBLE
                fragment.renderTodos(freshTodos)
            } else if (freshTodos.isEmpty() && cachedTodos.isEmpty()) {
                fragment.binding.todoSection.visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.e("RecordingDetail", "查询待办事项失败: noteId=$noteId", e)
            fragment.binding.todoSection.visibility = View.GONE
        }
    }
