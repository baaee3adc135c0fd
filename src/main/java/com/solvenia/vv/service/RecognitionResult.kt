package com.solvenia.vv.service

/** 语音识别结果 */
data class RecognitionResult(
    val text: String,
    val speakerId: String,
    val speakerName: String,
    val speakerColor: String,
    val confidence: Float = 0.8f,
    val startTime: Long,
    val endTime: Long,
    val isFinal: Boolean
)
