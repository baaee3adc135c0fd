package com.solvenia.vv.data.api

data class FileUploadResponse(
    val fileId: String?,
    val fileUrl: String?,
    val fileName: String?,
    val fileSize: Long?
)
