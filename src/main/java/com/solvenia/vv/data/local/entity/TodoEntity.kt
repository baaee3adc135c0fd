package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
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
)
