package com.solvenia.vv.data.local.entity

/**
 * A transcript segment as stored in a local note's transcriptionJson; any field may be absent.
 */
data class TranscriptionSegment(
    val speakerName: String?,
    val speakerId: String?,
    val text: String?,
    val startTime: Long?,
    val endTime: Long?
)
