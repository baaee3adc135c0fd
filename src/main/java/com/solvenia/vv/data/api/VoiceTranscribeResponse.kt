/*
 * Holds a transcription's text, its summary and its list of speakers.
 */
package com.solvenia.vv.data.api

data class VoiceTranscribeResponse(
    val transcription: String, // 转写的文字内容
    val summary: String, // 摘要
    val speakers: List<SpeakerInfo> // 说话人列表
)
