package com.solvenia.vv.data.remote.dto

/**
 * 发送验证码请求
 */
data class SendCodeRequest(
    val phoneNumber: String
)
