package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

class TodoPriorityUpdater(
    private val fragment: RecordingDetailFragment,
    private val entity: TodoEntity,
    private val priority: Int
) {
    suspend fun update() {
        val context = fragment.requireContext()
        val database = QuickNoteDatabase.getDatabase(context)
        val dao = database.todoDao()
        val currentTodo = dao.getTodoById(entity.id)
        if (currentTodo != null) {
            val updatedTodo = currentTodo.copy(
                priority = priority,
                updatedAt = System.currentTimeMillis()
            )
            database.todoDao().updateTodo(updatedTodo)
            entity.id
        }
    }
}
