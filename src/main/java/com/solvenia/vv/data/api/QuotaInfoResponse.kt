/*
 * Holds used and total quota counts for voice, documents, voice files and text-to-speech, plus the
 * next reset time.
 */
package com.solvenia.vv.data.api

data class QuotaInfoResponse(
    val voiceUsed: Long,
    val voiceTotal: Long,
    val documentUsed: Int,
    val documentTotal: Int,
    val nextResetTime: Long,
    val voiceFileUsed: Long = 0,
    val voiceFileTotal: Long = 0,
    val textToSpeechUsed: Int = 0,
    val textToSpeechTotal: Int = 0
)
