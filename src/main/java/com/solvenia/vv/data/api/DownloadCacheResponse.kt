package com.solvenia.vv.data.api

data class DownloadCacheResponse(
    val hasCache: Boolean,
    val fileUrl: String?
)
