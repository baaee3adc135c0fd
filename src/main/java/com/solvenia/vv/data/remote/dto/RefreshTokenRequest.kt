package com.solvenia.vv.data.remote.dto

/**
 * 刷新 Token 请求 DTO
 */
data class RefreshTokenRequest(
    val refreshToken: String
)
