package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 问答历史实体类 - Room 数据库
 */
@Entity(tableName = "qa_history_items")
data class QaHistoryItemEntity(
    @PrimaryKey
    val id: String,
    val noteId: String,
    val question: String,
    val answer: String,
    val createdAt: Long
)
