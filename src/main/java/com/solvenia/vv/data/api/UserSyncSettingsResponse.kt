/*
 * Carries a user's sync switches for recordings, documents and text-to-speech files.
 */
package com.solvenia.vv.data.api

data class UserSyncSettingsResponse(
    val userId: Long,
    val syncRecordingFiles: Boolean,
    val syncDocumentFiles: Boolean,
    val syncTextToSpeechFiles: Boolean = false
)
