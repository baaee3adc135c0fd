package com.solvenia.vv.data.model

data class QaSessionInitResponse(
    val expired: Boolean,
    val startTime: String?,
    val endTime: String?,
    val expiryDays: Int?,
    val questionExamples: List<String>
)
