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
) {
    /**
     * The content sync's form (app.recording.QuotaSyncWorker): [userId] is the quota user id
     * (QuotaManager.getUserId, sent as the Long user id when it is one), [duration] the voice seconds,
     * [speechuserId] the device id the note was recorded under (LocalVoiceNoteEntity.userId), and
     * [contentSummary] the transcript text sent with it.
     */
    constructor(
        userId: String, duration: Int, documentCount: Int, localNoteId: String, title: String, scenario: String,
        transcriptionJson: String, speechuserId: String, startTime: Long?, endTime: Long?, contentSummary: String?
    ) : this(speechuserId, duration, documentCount, localNoteId, title, scenario, transcriptionJson, userId.toLongOrNull(), startTime, endTime) {
        this.contentSummary = contentSummary
    }

    /** The transcript text a content sync sends (absent from the other requests). */
    var contentSummary: String? = null
}
