package com.solvenia.vv.data.api

data class VoiceUploadRequest(
    val fileUrl: String,
    val fileName: String,
    val fileSize: Long
)
