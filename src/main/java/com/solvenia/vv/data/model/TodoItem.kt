package com.solvenia.vv.data.model

data class TodoItem(
    val id: String,
    val title: String,
    val dueDate: Long?,
    val reminderTime: Long?,
    val isCompleted: Boolean,
    val completedAt: Long?,
    val completedBy: String?,
    val sourceType: TodoSourceType,
    val createdAt: Long,
    val updatedAt: Long
)
