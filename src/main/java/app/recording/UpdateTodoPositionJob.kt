package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/**
 * 更新待办位置值到本地数据库
 */
class UpdateTodoPositionJob(private val fragment: RecordingDetailFragment, private val todo: TodoEntity, private val todoPositionValue: Int) {


    /** The job under the name UpdateTodoTask2 runs it by. */
    suspend fun run() = invoke()

    suspend fun invoke() {
        val database = QuickNoteDatabase.getDatabase(fragment.requireContext())
        val todoDao = database.todoDao()
        // The stored row is reloaded and copied, so its other fields keep their saved values; if
        // no row has this id, nothing is written.
        val existingTodo = todoDao.getTodoById(todo.id)
        if (existingTodo != null) {
            val updatedTodo = existingTodo.copy(
                alarmId = todoPositionValue,  // 写入实际修改值
                updatedAt = System.currentTimeMillis()
            )
            database.todoDao().updateTodo(updatedTodo)
        }
    }
}
