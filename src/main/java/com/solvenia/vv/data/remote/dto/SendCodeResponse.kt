package com.solvenia.vv.data.remote.dto

/**
 * 发送验证码响应
 */
data class SendCodeResponse(
    val expireIn: Int  // 过期时间
)
