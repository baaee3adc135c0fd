package com.solvenia.vv.data.remote.dto

/**
 * 登录结果（三种登录方式共用）
 */
data class LoginResponse(
    val token: String,
    val refreshToken: String?,
    val user: UserInfoDTO
)
