package com.solvenia.vv.data.api

data class DocumentUploadResponse(
    val fileId: String?
)
