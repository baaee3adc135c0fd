package com.solvenia.vv.data.api

data class DownloadTaskStatusResponse(
    val taskId: String?,
    val status: String?,
    val progress: Int?,
    val fileUrl: String?,
    val errorMessage: String?,
    val createdAt: String?
)
