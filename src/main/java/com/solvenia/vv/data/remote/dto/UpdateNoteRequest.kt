package com.solvenia.vv.data.remote.dto

data class UpdateNoteRequest(
    val title: String?
)
