package com.solvenia.vv.data.api

// 同步设置相关接口
data class UpdateSyncSettingsRequest(
    val syncRecordingFiles: Boolean,
    val syncDocumentFiles: Boolean,
    val syncTextToSpeechFiles: Boolean = false
)
