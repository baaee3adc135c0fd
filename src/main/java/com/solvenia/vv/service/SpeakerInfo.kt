package com.solvenia.vv.service

/** 说话人信息 */
data class SpeakerInfo(
    val id: String,
    val name: String,
    val voiceprint: String? = null,
    val isRegistered: Boolean = false
)
