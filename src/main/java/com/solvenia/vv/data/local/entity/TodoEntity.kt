package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.solvenia.vv.data.remote.dto.TodoItemDTO
import java.util.UUID

/**
 * 待办实体类 - Room 数据库
 */
@Entity(tableName = "todos")
data class TodoEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val content: String,
    val sourceType: String = "MANUAL",
    val noteId: String? = null,
    val dueDate: Long? = null,
    val reminderTime: Long? = null,
    val isCompleted: Boolean = false,
    val completedAt: Long? = null,
    val alarmId: Int? = null,
    val priority: Int? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isArchived: Boolean = false,
    val serverId: String? = null,
    val syncStatus: String = "LOCAL",
    val needsUpload: Boolean = true,
    val lastSyncTime: Long? = null
) {
    /**
     * A to-do by the names the note detail's hand-added to-do uses: todoId is the id, title the content, sourceNoteId the
     * note, dueTime the due date, needsResync needsUpload; a deletedAt time archives it. No calendar event is kept.
     */
    @Ignore
    constructor(todoId: String, title: String, sourceType: String, sourceNoteId: String?, dueTime: Long?, reminderTime: Long?,
                isCompleted: Boolean, completedAt: Long?, priority: Int?, createdAt: Long, updatedAt: Long, deletedAt: Long?,
                syncStatus: String, needsResync: Boolean, @Suppress("UNUSED_PARAMETER") calendarEventId: Long?) :
        this(id = todoId, content = title, sourceType = sourceType, noteId = sourceNoteId, dueDate = dueTime, reminderTime = reminderTime,
            isCompleted = isCompleted, completedAt = completedAt, priority = priority, createdAt = createdAt, updatedAt = updatedAt,
            isArchived = deletedAt != null, syncStatus = syncStatus, needsUpload = needsResync)

    companion object {
        /** A server to-do as stored here: ISO times (with or without offset) become epoch millis, the server id is kept. */
        fun fromDTO(dto: TodoItemDTO): TodoEntity {
            val ms = { s: String? -> s?.let { runCatching { java.time.OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrElse { _ ->
                runCatching { java.time.LocalDateTime.parse(it).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() }.getOrNull() } } }
            return TodoEntity(id = dto.id.toString(), content = dto.content ?: "", sourceType = dto.sourceType ?: "MANUAL", noteId = dto.noteId,
                dueDate = ms(dto.dueDate), reminderTime = ms(dto.reminderTime), isCompleted = dto.isCompleted, completedAt = ms(dto.completedAt),
                alarmId = dto.alarmId, createdAt = ms(dto.createdAt) ?: System.currentTimeMillis(), serverId = dto.id.toString(),
                syncStatus = "SYNCED", needsUpload = false)
        }
    }
}
