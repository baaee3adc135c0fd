/*
 * Groups voice, document, voice-file and text-to-speech quotas with the next reset time, and
 * builds that group from the server's quota response.
 */
package com.solvenia.vv.data.repository

import com.solvenia.vv.data.api.QuotaInfoResponse

/**
 * toQuotaInfo always fills both nullable quotas and leaves isServiceAvailable at true; remaining
 * is not clamped, so used 12 of total 10 gives -2.
 */
data class QuotaInfo(
    val voiceQuota: VoiceQuota,
    val documentQuota: DocumentQuota,
    val nextResetTime: Long,
    val isServiceAvailable: Boolean = true,
    val voiceFileQuota: VoiceQuota? = null, // 声音文件限额
    val textToSpeechQuota: TextToSpeechQuota? = null // 文字播报限额
)

/** The server's quota counts as a QuotaInfo, remaining = total - used. */
fun QuotaInfoResponse.toQuotaInfo() = QuotaInfo(
    voiceQuota = VoiceQuota(voiceUsed, voiceTotal, voiceTotal - voiceUsed),
    documentQuota = DocumentQuota(documentUsed, documentTotal, documentTotal - documentUsed),
    nextResetTime = nextResetTime,
    voiceFileQuota = VoiceQuota(voiceFileUsed, voiceFileTotal, voiceFileTotal - voiceFileUsed),
    textToSpeechQuota = TextToSpeechQuota(textToSpeechUsed, textToSpeechTotal, textToSpeechTotal - textToSpeechUsed)
)
