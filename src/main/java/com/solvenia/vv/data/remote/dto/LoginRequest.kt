package com.solvenia.vv.data.remote.dto

import com.solvenia.vv.data.api.YidunLoginRequest

/**
 * 验证码登录请求
 */
data class LoginRequest(
    val phone: String,
    val code: String,
    val physicalDeviceId: String?,
    val deviceInfo: YidunLoginRequest.DeviceInfoDTO?,
    val vendorCode: String
)
