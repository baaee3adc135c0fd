package com.solvenia.vv.data.remote.dto

/**
 * 问答条目 DTO
 */
data class QaItemDTO(
    val id: Long,
    val question: String,
    val answer: String,
    val createdAt: String
)
