/*
 * One quota usage log entry for a device, where the user, duration, count, note and remark may be
 * null.
 */
package com.solvenia.vv.data.api

data class QuotaUsageLogResponse(
    val id: Long,
    val deviceId: String,
    val userId: Long?,
    val actionType: String,
    val durationSeconds: Int?,  // 时长（秒）
    val count: Int?,
    val noteId: String?,  // 关联的笔记 ID
    val remark: String?,
    @com.google.gson.annotations.SerializedName("operationType")
    val operationType: String? = null,
    val createdAt: String
)
