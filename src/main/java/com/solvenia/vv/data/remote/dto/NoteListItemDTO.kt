package com.solvenia.vv.data.remote.dto

/**
 * 笔记列表项；时间为 ISO 本地时间字符串
 */
data class NoteListItemDTO(
    val id: String,
    val title: String?,
    val noteType: String?,
    val scenario: String?,
    val summary: String?,
    val isPinned: Boolean = false,
    val isArchived: Boolean = false,
    val todoCount: Int = 0,
    val completedTodoCount: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val sumStatus: String? = null,
    val transcriptionSyncStatus: String? = null,
    val analysisStatus: String? = null,
    val analysisError: String? = null,
    val analysisRole: String? = null,
    val recordingType: String? = null,
    val transcriptionStatus: String? = null,
    val textToSpeechStatus: String? = null,
    val folderIds: List<Long>? = null
)
