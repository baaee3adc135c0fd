package com.solvenia.vv.data.api

data class DocumentUploadRequest(
    val fileUrl: String,
    val fileName: String,
    val fileSize: Long
)
