package com.solvenia.vv.data.remote.dto

import com.solvenia.vv.data.api.YidunLoginRequest

/**
 * 微信登录请求
 */
data class WeChatLoginRequest(
    val code: String,
    val physicalDeviceId: String?,
    val deviceInfo: YidunLoginRequest.DeviceInfoDTO?,
    val vendorCode: String
)
