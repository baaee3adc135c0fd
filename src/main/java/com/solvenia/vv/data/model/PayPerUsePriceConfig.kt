/*
 * Per-service pay-per-use prices, each paired with an optional unit amount and id.
 */
package com.solvenia.vv.data.model

import com.google.gson.annotations.SerializedName

/**
 * In Kotlin construction only the three non-null Double prices are required; text-to-speech
 * fields, unit amounts, ids and stepMinutes default to null.
 */
data class PayPerUsePriceConfig(
    val voiceRecordingPer30Min: Double,      // 录音文件转录：30分钟单价
    val voiceRecordingUnitAmount: Int? = null,
    val voiceRecordingId: Long? = null,
    val voiceFilePer60Min: Double,           // 音频文件转文字：60分钟单价
    val voiceFileUnitAmount: Int? = null,
    val voiceFileId: Long? = null,
    val documentAnalysisPerUnit: Double,     // 文档分析：单位单价
    val documentAnalysisUnitAmount: Int? = null,
    val documentAnalysisId: Long? = null,
    val textToSpeechPerUnit: Double? = null, // 文本转语音：单位单价
    val textToSpeechUnitAmount: Int? = null,
    val textToSpeechId: Long? = null,
    @SerializedName("stepMinutes")
    val stepMinutes: Int? = null             // 分钟步长
)
