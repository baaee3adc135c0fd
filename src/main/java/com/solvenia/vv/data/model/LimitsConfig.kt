/*
 * Carries a fixed group of numeric, boolean and text limit values as one read-only value object,
 * and as a data class it gets equals, hashCode, copy and toString built from all fourteen
 * properties.
 */
package com.solvenia.vv.data.model

/**
 * Each property defaults to null, so callers may pass any subset by name; an omitted value stays
 * null rather than zero or false, and code reading it must check for null first.
 */
data class LimitsConfig(
    val maxRecordingDurationSeconds: Long? = null,
    val voiceRecordingWarningQuotaMinutes: Int? = null,
    val noContentAutoPauseSeconds: Long? = null,
    val maxRecordingFileDurationSeconds: Long? = null,
    val maxRecordingFileSizeBytes: Long? = null,
    val recordingFileWarningQuotaMinutes: Int? = null,
    val minRecordingFileQuotaSeconds: Long? = null,
    val maxDocumentFileSizeBytes: Long? = null,
    val textToSpeechMaxInputLength: Int? = null,
    val textToSpeechFileMaxSizeBytes: Long? = null,
    val textToSpeechEntertainmentSynthesisTimeoutMs: Long? = null,
    val textToSpeechMaxPollingDurationMinutes: Int? = null,
    val textToSpeechAigcLabelEnabled: Boolean? = null,
    val textToSpeechAigcLabelEnabledChannels: String? = null
)
