package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import kotlinx.coroutines.flow.firstOrNull

class LocalTodoLoader(
    private val fragment: RecordingDetailFragment,
    private val noteId: String
) {
    suspend fun load(): List<TodoEntity> = try {
        val context = fragment.requireContext()
        val database = QuickNoteDatabase.getDatabase(context)
        // Only the first flow emission is used; a flow that ends without emitting gives an empty
        // list.
        database.todoDao().getTodosByNoteId(noteId).firstOrNull() ?: emptyList()
    } catch (e: Exception) {
        Log.e("RecordingDetail", "从本地加载待办失败", e)
        emptyList()
    }
}
