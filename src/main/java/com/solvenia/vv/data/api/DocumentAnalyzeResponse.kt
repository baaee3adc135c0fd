package com.solvenia.vv.data.api

data class DocumentAnalyzeResponse(
    val noteId: String?,
    val status: String?
)
