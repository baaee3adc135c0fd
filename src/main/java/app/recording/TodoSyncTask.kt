package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.TodoItemDTO
import com.solvenia.vv.ui.voice.RecordingDetailFragment

class TodoSyncTask(
    private val fragment: RecordingDetailFragment,
    private val remoteTodo: TodoItemDTO,
    private val id: String,
    private val todo: TodoEntity
) {
    suspend fun run(): Int {
        val db = QuickNoteDatabase.getDatabase(this@TodoSyncTask.fragment.requireContext())
        // The server id becomes both the row id and serverId; for example, a remote id of 42
        // yields the id "42".
        val serverId = this@TodoSyncTask.remoteTodo.id.toString()
        val localId = this@TodoSyncTask.id

        // 删除原本地记录
        db.todoDao().deleteTodoById(localId)
        // 创建新记录，使用后端返回的 serverId 作为本地 id
        val syncedTodo = TodoEntity(
            serverId,
            this@TodoSyncTask.todo.content,
            this@TodoSyncTask.todo.sourceType,
            this@TodoSyncTask.todo.noteId,
            this@TodoSyncTask.todo.dueDate,
            this@TodoSyncTask.todo.reminderTime,
            this@TodoSyncTask.todo.isCompleted,
            this@TodoSyncTask.todo.completedAt,
            alarmId = this@TodoSyncTask.todo.alarmId,
            createdAt = this@TodoSyncTask.todo.createdAt,
            updatedAt = System.currentTimeMillis(),
            serverId = serverId,
            syncStatus = "SYNCED",
            isArchived = false,
            lastSyncTime = System.currentTimeMillis()
        )
        db.todoDao().insertTodos(listOf(syncedTodo))
        return android.util.Log.d(
            "RecordingDetail",
            "待办已同步到远程，已创建新记录: serverId=$serverId"
        )
    }
}
