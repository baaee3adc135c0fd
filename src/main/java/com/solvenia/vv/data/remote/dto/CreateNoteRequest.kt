package com.solvenia.vv.data.remote.dto

/**
 * DTO for creating a note
 */
data class CreateNoteRequest(
    val title: String,
    val content: String?,
    val noteType: String,
    val scenario: String?,
    val folderId: Long?
)
