package com.solvenia.vv.data.remote.dto

/**
 * DTO for creating a todo
 * 
 * - content: 待办内容
 * - noteId: 关联的笔记ID (可选)
 * - dueDate: 截止日期
 * - reminderTime: 提醒时间
 */
data class CreateTodoRequest(
    val content: String,
    val noteId: String? = null,
    val dueDate: String?,
    val reminderTime: String?
)
