package com.solvenia.vv.data.model

/**
 * 内容检测配置。
 */
data class ContentSecurityConfig(
    val realtimeVoiceThresholdChars: Int = 1900,
    val documentQaCheckInterval: Int = 2,
    val mediumRiskThreshold: Int = 3,
    val recordingTranscriptionThresholdChars: Int = 1900,
    val realtimeVoiceCheckEnabled: Boolean = false,
    val transcriptionAndDocumentCheckEnabled: Boolean = false,
) {
}
