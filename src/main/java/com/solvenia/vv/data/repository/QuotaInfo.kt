package com.solvenia.vv.data.repository

/**
 * The voice-file and text-to-speech quotas may be null, and isServiceAvailable defaults to true.
 */
data class QuotaInfo(
    val voiceQuota: VoiceQuota,
    val documentQuota: DocumentQuota,
    val nextResetTime: Long,
    val isServiceAvailable: Boolean = true,
    val voiceFileQuota: VoiceQuota? = null, // 声音文件限额
    val textToSpeechQuota: TextToSpeechQuota? = null // 文字播报限额
)
