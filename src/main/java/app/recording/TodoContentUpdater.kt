package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/** Saves an edited to-do's content and due time on the stored row (as MainActivity's TodoAlarmUpdater does for home). */
class TodoContentUpdater(
    private val todo: TodoEntity,
    private val fragment: RecordingDetailFragment,
    private val dueTime: Long?,
    private val content: String,
) {
    suspend fun run() {
        val db = QuickNoteDatabase.getDatabase(fragment.requireContext())
        val stored = db.todoDao().getTodoById(todo.id) ?: return
        db.todoDao().updateTodo(stored.copy(content = content, dueDate = dueTime, updatedAt = System.currentTimeMillis()))
    }
}
