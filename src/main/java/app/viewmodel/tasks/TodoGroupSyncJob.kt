package app.viewmodel.tasks

import android.app.Application
import android.content.Context
import android.util.Log

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.data.remote.dto.TodoGroupDTO
import com.solvenia.vv.ui.viewmodel.MainViewModel

import kotlinx.coroutines.flow.firstOrNull

/**
 * 保存待办分组到本地数据库
 * 流程：① 收集待办 → ② 更新或创建笔记 → ③ 更新或创建脱敏笔记
 */
internal suspend fun MainViewModel.syncTodoGroups(groups: List<TodoGroupDTO>) {
    try {
        // 收集所有待办，批量插入
        val allTodos = mutableListOf<TodoEntity>()
        // The device id becomes userId on newly created voice notes; if the key is missing, it
        // falls back to an empty string.
        val deviceId = getApplication<Application>().getSharedPreferences("quota_manager_v2", Context.MODE_PRIVATE).getString("device_id", "") ?: ""

        groups.forEach { group ->
            val noteId = group.noteId ?: return@forEach

            // 收集待办数据
            val todos = group.todos.orEmpty()
            allTodos.addAll(todos.map { todoDTO ->
                val createdAt = parseTimestamp(todoDTO.createdAt) ?: System.currentTimeMillis()
                val updatedAt = parseTimestamp(todoDTO.updatedAt) ?: System.currentTimeMillis()
                val dueDate = todoDTO.dueDate?.let { parseTimestamp(it) }
                val reminderTime = todoDTO.reminderTime?.let { parseTimestamp(it) }
                val completedAt = todoDTO.completedAt?.let { parseTimestamp(it) }

                // Both id and serverId hold the server id as text; needsUpload=false matters
                // below, because only rows with that flag can be expired.
                TodoEntity(
                    id = todoDTO.id.toString(),
                    content = todoDTO.content ?: "",
                    sourceType = todoDTO.sourceType ?: "MANUAL",
                    noteId = todoDTO.noteId,
                    dueDate = dueDate,
                    reminderTime = reminderTime,
                    isCompleted = todoDTO.isCompleted,
                    completedAt = completedAt,
                    alarmId = todoDTO.alarmId,
                    createdAt = createdAt,
                    updatedAt = updatedAt,
                    serverId = todoDTO.id.toString(),
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = System.currentTimeMillis()
                )
            })

            // ② 检查笔记是否已存在
            val existingNote = database.noteDao().getNoteById(noteId)
            if (existingNote != null) {
                // 笔记已存在，更新笔记
                val updatedNote = existingNote.copy(
                    title = group.noteTitle ?: existingNote.title,
                    updatedAt = group.noteTime ?: existingNote.updatedAt,
                    scenario = group.noteIcon ?: existingNote.scenario,
                    todoCount = todos.size,
                    completedTodoCount = group.todos.orEmpty().count { it.isCompleted }
                )
                database.noteDao().updateNote(updatedNote)
            } else {
                // 笔记不存在，创建新笔记
                val note = NoteEntity(
                    id = noteId,
                    title = group.noteTitle ?: "",
                    content = "",
                    type = "VOICE",
                    tags = emptyList(),
                    createdAt = group.noteTime ?: System.currentTimeMillis(),
                    updatedAt = group.noteTime ?: System.currentTimeMillis(),
                    isArchived = false,
                    todoCount = todos.size,
                    completedTodoCount = group.todos.orEmpty().count { it.isCompleted },
                    null,
                    null,
                    null,
                    serverId = noteId,
                    syncStatus = "SYNCED",
                    needsUpload = false,
                    lastSyncTime = System.currentTimeMillis(),
                    null,
                    false,
                    scenario = group.noteIcon
                )
                database.noteDao().insertNote(note)
            }

            // ③ 检查脱敏MD是否已存在
            val existingLocalNote = database.localVoiceNoteDao().getNoteByNoteId(noteId)
            // The voice note gets the same update-or-create step, and an existing one is set to
            // status SUCCESS whatever status it held before.
            if (existingLocalNote != null) {
                // 脱敏MD已存在，更新笔记属性
                val updatedLocalNote = existingLocalNote.copy(
                    title = group.noteTitle ?: existingLocalNote.title,
                    scenario = group.noteIcon ?: existingLocalNote.scenario,
                    status = "SUCCESS",
                    lastUpdatedAt = group.noteTime ?: existingLocalNote.lastUpdatedAt
                )
                database.localVoiceNoteDao().update(updatedLocalNote)
            } else {
                // 脱敏MD不存在，创建脱敏笔记
                val localVoiceNote = LocalVoiceNoteEntity(
                    noteId = noteId,
                    title = group.noteTitle ?: "",
                    scenario = group.noteIcon ?: "",
                    transcriptionJson = "[]",
                    status = "SUCCESS",
                    serverNoteId = noteId,
                    createdAt = group.noteTime ?: System.currentTimeMillis(),
                    lastUpdatedAt = group.noteTime ?: System.currentTimeMillis(),
                    startTime = null,
                    endTime = null,
                    errorMessage = null,
                    userId = deviceId,
                    segmentCount = 0,
                    charCount = 0,
                    lastWrittenIndex = -1,
                    lastFetchedPage = -1
                )
                database.localVoiceNoteDao().insert(localVoiceNote)
            }
        }

        // 批量插入所有待办
        database.todoDao().insertTodos(allTodos)

        // 清理过期未完成待办：本地有但服务器已不存在的
        val serverTodoIds = allTodos.map { it.id }.toSet()
        val receivedNoteIds = groups.mapNotNull { it.noteId }.toSet()
        val nowTs = System.currentTimeMillis()
        // The first emission of the getAllTodos flow serves as a one-off snapshot, read after the
        // batch insert above.
        val localTodos = database.todoDao().getAllTodos().firstOrNull() ?: emptyList()
        val expiredTodos = localTodos.filter { t ->
            !t.isCompleted && t.dueDate != null && t.dueDate!! < nowTs && t.id !in serverTodoIds &&
                !t.needsUpload && t.noteId in receivedNoteIds
        }
        if (expiredTodos.isNotEmpty()) {
            for (todo in expiredTodos) {
                database.todoDao().deleteTodoById(todo.id)
            }
        }

    } catch (e: Exception) {
        // Callers cannot tell a failure from success, and any rows written before the error
        // remain.
        Log.e("MainViewModel", "保存待办分组到本地数据库失败", e)
    }
}
