package com.solvenia.vv.data.remote.dto

data class TodoItemDTO(
    val id: Long,
    val noteId: String?,
    val content: String?,
    val sourceType: String?,
    val dueDate: String?,
    val reminderTime: String?,
    val isCompleted: Boolean,
    val completedAt: String?,
    val alarmId: Int?,
    val createdAt: String?,
    val updatedAt: String? = null
)
