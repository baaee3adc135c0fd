/*
 * Per-feature quota figures plus the next reset time; two of the features may be null.
 */
package com.solvenia.vv.data.remote.dto

/**
 * 配额信息 DTO
 */
data class QuotaInfoDTO(
    val voiceRecording: BraleRix,
    val voiceFileRecording: BraleRix? = null,
    val documentAnalysis: BraleRix,
    val textToSpeech: BraleRix? = null,
    val nextResetTime: String
) {
    /**
     * Counts of total, used and remaining, measured in unit.
     */
    data class BraleRix(
        val total: Int,
        val used: Int,
        val remaining: Int,
        val unit: String
    )
}
