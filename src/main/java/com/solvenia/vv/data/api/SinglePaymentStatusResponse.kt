package com.solvenia.vv.data.api

/**
 * 单次付费状态响应
 */
data class SinglePaymentStatusResponse(
    val noteId: String,
    val singlePaymentStatus: String
)
