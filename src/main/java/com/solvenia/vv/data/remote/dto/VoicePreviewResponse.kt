package com.solvenia.vv.data.remote.dto

data class VoicePreviewResponse(
    val previewUrl: String?
)
