package com.solvenia.vv.data.api

data class VoiceUploadResponse(
    val fileId: String?
)
