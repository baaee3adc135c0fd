package com.solvenia.vv.data.remote.dto

data class PageResponse<T>(
    val content: List<T>,
    val totalPages: Int,
    val totalElements: Long
)
