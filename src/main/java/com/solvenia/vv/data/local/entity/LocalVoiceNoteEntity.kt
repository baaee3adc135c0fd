package com.solvenia.vv.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 本地语音笔记实体类（录音转写缓存）- Room 数据库
 */
@Entity(tableName = "voice_notes_local", indices = [Index(value = ["note_id"], unique = true)])
data class LocalVoiceNoteEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "note_id")
    val noteId: String,
    val title: String,
    val scenario: String,
    val transcriptionJson: String = "[]",
    @ColumnInfo(name = "sync_status")
    val status: String = "PENDING",
    @ColumnInfo(name = "server_note_id")
    val serverNoteId: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "last_updated_at")
    val lastUpdatedAt: Long = System.currentTimeMillis(),
    val startTime: Long? = null,
    val endTime: Long? = null,
    val errorMessage: String? = null,
    val userId: String = "",
    val segmentCount: Int = 0,
    val charCount: Int = 0,
    val lastWrittenIndex: Int = -1,
    val lastFetchedPage: Int = -1,
    @ColumnInfo(name = "is_transcription_complete")
    val isTranscriptionComplete: Boolean = false,
    val fromVideoExtract: Boolean = false
)
