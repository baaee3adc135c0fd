package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 文件夹实体类 - Room 数据库
 */
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    val color: String? = null,
    val displayOrder: Int = 0,
    val noteCount: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val serverId: String? = null,
    val syncStatus: String = "LOCAL",
    val needsUpload: Boolean = true,
    val lastSyncTime: Long? = null
)
