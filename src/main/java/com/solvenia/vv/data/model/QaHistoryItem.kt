package com.solvenia.vv.data.model

data class QaHistoryItem(
    val id: Long?,
    val question: String,
    val answer: String,
    val riskLevel: String?,
    val createdAt: String?
)
