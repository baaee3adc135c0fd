package com.solvenia.vv.data.api

data class DownloadTaskResponse(
    val taskId: String?,
    val status: String?
)
