package com.solvenia.vv.data.api

/**
 * The nullable fields default to null, so callers may leave out user, timing and file URL.
 */
data class TranscriptionSyncRequest(
    val deviceId: String,
    val voiceSeconds: Int,
    val documentCount: Int,
    val noteId: String,
    val title: String,
    val scenario: String,
    val transcriptionJson: String, // JSON字符串格式
    val userId: Long? = null,
    val startTime: Long? = null,
    val endTime: Long? = null,
    val ossFileUrl: String? = null
)
