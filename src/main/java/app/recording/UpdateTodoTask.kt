package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

class UpdateTodoTask(
    private val fragment: RecordingDetailFragment,
    private val todo: TodoEntity,
    private val reminderTime: Long?,
    private val alarmId: Int
) {
    /** The task under the name UpdateTodoTask2 runs it by. */
    suspend fun run() = invoke()

    suspend operator fun invoke() {
        // requireContext throws if the fragment is not attached.
        val db = QuickNoteDatabase.getDatabase(fragment.requireContext())
        val todoFromDb = db.todoDao().getTodoById(todo.id)
        if (todoFromDb != null) {
            val updated = todoFromDb.copy(
                reminderTime = reminderTime,
                alarmId = alarmId,
                updatedAt = System.currentTimeMillis()
            )
            db.todoDao().updateTodo(updated)
            todo.id
        }
    }
}
