package com.solvenia.vv.data.remote.dto

/**
 * TodoGroupDTO - 按笔记分组的待办事项 DTO
 */
data class TodoGroupDTO(
    val noteId: String? = null,
    val noteIcon: String? = null,
    val noteTitle: String? = null,
    val noteTime: Long? = null,
    val todos: List<TodoItemDTO>? = null
)
