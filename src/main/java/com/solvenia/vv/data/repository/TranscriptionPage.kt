package com.solvenia.vv.data.repository

/**
 * Holds one page of transcription rows as untyped maps, with paging counts.
 */
data class TranscriptionPage(
    val content: List<Map<String, Any?>>,
    val total: Long,
    val page: Int,
    val size: Int,
    val totalSegments: Long?,
    val lastUpdatedAt: String?
)
