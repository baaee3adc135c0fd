package com.solvenia.vv.data.remote.dto

/**
 * 退出登录时上报的本地用量
 */
data class LogoutRequest(
    val voiceSeconds: Int?,
    val documentCount: Int?
)
