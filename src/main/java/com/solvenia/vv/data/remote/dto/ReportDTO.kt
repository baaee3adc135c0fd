package com.solvenia.vv.data.remote.dto

/**
 * 举报数据传输对象
 */
data class ReportDTO(
    val id: Long,
    val reporterUserId: Long?,
    val contentType: String?,
    val contentId: Long?,
    val problemType: String,
    val description: String?,
    val contactInfo: String?,
    val status: Int,
    val handleRemark: String?,
    val handlerUserId: Long?,
    val handleTime: String?,
    val appType: String?,
    val createdAt: String?,
    val updatedAt: String?
)
