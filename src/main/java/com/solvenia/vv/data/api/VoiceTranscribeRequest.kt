package com.solvenia.vv.data.api

// 语音转写接口
data class VoiceTranscribeRequest(
    val fileId: String,
    val scenario: String
)
