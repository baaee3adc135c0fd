package com.solvenia.vv.data.remote.dto

/**
 * 更新待办；dueTime 为不带时区的本地 ISO 时间
 */
data class UpdateTodoRequest(
    val title: String?,
    val dueTime: String?,
    val priority: String?
)
