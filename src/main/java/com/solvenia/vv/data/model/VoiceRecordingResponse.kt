package com.solvenia.vv.data.model

data class VoiceRecordingResponse(
    val noteId: String?,
    val fileUrl: String?
)
