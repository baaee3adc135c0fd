package com.solvenia.vv.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 笔记列表项缓存实体类 - Room 数据库
 */
@Entity(tableName = "note_list_items")
data class NoteListItemEntity(
    @PrimaryKey
    val id: String,
    val title: String,
    @ColumnInfo(name = "noteType")
    val type: String,
    val scenario: String? = null,
    val summary: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    val todoCount: Int = 0,
    val completedTodoCount: Int = 0,
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val transcriptionSyncStatus: String? = null,
    val sumStatus: String? = null,
    val analysisStatus: String? = null,
    val analysisError: String? = null,
    val analysisRole: String? = null,
    val endTime: Long? = null
)
