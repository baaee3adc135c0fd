package com.solvenia.vv.data.remote.dto

data class FolderDTO(
    val id: String,
    val name: String,
    val color: String?,
    val noteCount: Int
)
