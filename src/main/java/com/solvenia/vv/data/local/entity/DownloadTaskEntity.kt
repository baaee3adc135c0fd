package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 下载任务实体类 - Room 数据库（id = noteId_类型）
 */
@Entity(tableName = "download_tasks")
data class DownloadTaskEntity(
    @PrimaryKey
    val id: String,
    val noteId: String,
    val taskType: String,
    val taskId: String? = null,
    val status: String = "PENDING",
    val progress: Int = 0,
    val filePath: String? = null,
    val fileUrl: String? = null,
    val errorMessage: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
