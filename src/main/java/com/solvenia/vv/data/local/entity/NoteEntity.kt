/*
 * Maps a note between its Room row in the notes table and the Note domain model: toNote builds a
 * Note from a stored row, and fromNote builds a row from a Note. Only the fields both sides share
 * are copied, so row-only data such as sync state, summaryJson, timing and source path never reach
 * Note. Rows built by fromNote always take the constructor defaults for those fields.
 */
package com.solvenia.vv.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 笔记实体类 - Room 数据库
 */
@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey
    val id: String,
    val title: String,
    val content: String,
    val type: String, // NoteType 的名称
    val tags: List<String>,
    val createdAt: Long,
    val updatedAt: Long,
    val isArchived: Boolean = false,
    val todoCount: Int = 0,
    val completedTodoCount: Int = 0,
    val summary: String? = null,
    val summaryJson: String? = null,  // 摘要（JSON 格式）
    val metadata: Map<String, Any>? = null,  // 笔记的元数据信息
    val serverId: String? = null,  // 后端服务器ID
    val syncStatus: String = "LOCAL",  // 同步状态，默认 LOCAL=本地
    val needsUpload: Boolean = true,  // 标记是否需要上传到后端
    val lastSyncTime: Long? = null,  // 最后一次与后端同步的时间戳
    val folderId: String? = null,  // 文件夹ID（用于分类管理）
    val isPinned: Boolean = false,  // 是否置顶
    val scenario: String? = null,  // 笔记场景
    val transcriptionSyncStatus: String? = null,
    val sumStatus: String? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    // 原始录音文件路径
    val localSourceFilePath: String? = null,
    // 说话人显示控制：true=显示、false=隐藏（默认显示）
    val speakerDisplayEnabled: Boolean = true
) {
    /**
     * 转换为 Note 领域模型
     */
    fun toNote(): Note {
        // Any type string other than "VOICE" or "DOCUMENT", including lower case, maps to VOICE.
        // transcriptionSyncStatus carries the stored value.
        return Note(
            id = id,
            title = title,
            content = content,
            type = when (type) {
                "VOICE" -> NoteType.VOICE
                "DOCUMENT" -> NoteType.DOCUMENT
                else -> NoteType.VOICE  // 默认使用 VOICE 类型
            },
            scenario = scenario,
            tags = tags,
            folderId = folderId,
            isPinned = isPinned,
            isArchived = isArchived,
            createdAt = createdAt,
            updatedAt = updatedAt,
            todoCount = todoCount,
            completedTodoCount = completedTodoCount,
            summary = summary,
            metadata = metadata,
            transcriptionSyncStatus = transcriptionSyncStatus
        )
    }

    /**
     * Helpers for building and parsing rows without an existing entity instance.
     */
    companion object {
        /**
         * 解析日期时间字符串为时间戳
         * 支持格式：yyyy-MM-dd'T'HH:mm:ss
         */
        private fun parseDateTimeToLong(dateStr: String): Long? {
            // The pattern has no zone field, so the text is read in the device's default time
            // zone.
            return try {
                // A new formatter is made on every call because SimpleDateFormat keeps mutable
                // state and is not safe to share across threads.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                // parse reads from the start of the string and returns epoch milliseconds.
                format.parse(dateStr)?.time
            } catch (e: Exception) {
                // Any failure, including text that does not match the pattern, yields null rather
                // than an exception.
                null
            }
        }
        
        /**
         * 从 Note 领域模型创建实体
         */
        fun fromNote(note: Note): NoteEntity {
            // A new row is marked LOCAL, needs upload and has no serverId, since those fields keep
            // their defaults. type stores the enum name, which toNote reads back.
            return NoteEntity(
                id = note.id,
                title = note.title,
                content = note.content,
                type = note.type.name,
                tags = note.tags,
                createdAt = note.createdAt,
                updatedAt = note.updatedAt,
                isArchived = note.isArchived,
                todoCount = note.todoCount,
                completedTodoCount = note.completedTodoCount,
                summary = note.summary,
                metadata = note.metadata,
                folderId = note.folderId,
                isPinned = note.isPinned,
                scenario = note.scenario
            )
        }
    }
}
