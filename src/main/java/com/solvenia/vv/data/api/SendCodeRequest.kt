package com.solvenia.vv.data.api

/**
 * 发送验证码请求参数
 */
data class SendCodeRequest(
    val phoneNumber: String
)
