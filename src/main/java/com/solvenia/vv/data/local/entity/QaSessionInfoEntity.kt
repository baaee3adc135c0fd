package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 问答会话信息实体类 - Room 数据库（每个笔记一条）
 */
@Entity(tableName = "qa_session_info")
data class QaSessionInfoEntity(
    @PrimaryKey
    val noteId: String,
    val userId: String,
    val startTime: Long,
    val endTime: Long?,
    val expiryDays: Int,
    val questionExamples: String,
    val createdAt: Long,
    val quickNoteId: String? = null
)
