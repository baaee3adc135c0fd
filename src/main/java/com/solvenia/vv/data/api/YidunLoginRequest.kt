package com.solvenia.vv.data.api

/**
 * 易盾一键登录请求参数
 */
data class YidunLoginRequest(
    val accessToken: String,
    val accessCode: String,
    val phoneNumber: String,
    val physicalDeviceId: String?,
    val deviceInfo: DeviceInfoDTO?,
    val vendorCode: String
) {
    /**
     * 设备信息（登录时上报），按构造顺序传参
     */
    data class DeviceInfoDTO(
        val platform: String,
        val deviceModel: String?,
        val osVersion: String?,
        val appVersion: String?,
        val screenWidth: Int?,
        val screenHeight: Int?,
        val carrier: String?,
        val timezone: String?,
        val ip: String?,
        val networkType: String?,
        val deviceBrand: String?,
        val oaid: String?,
        val channel: String?,
        val androidId: String?
    )
}
