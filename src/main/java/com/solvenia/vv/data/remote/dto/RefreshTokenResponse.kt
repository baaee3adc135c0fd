package com.solvenia.vv.data.remote.dto

/**
 * 刷新Token响应
 */
data class RefreshTokenResponse(
    val token: String,
    val refreshToken: String
)
