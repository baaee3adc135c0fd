/*
 * Carries device and app details for a device-info request; only deviceId must be given.
 */
package com.solvenia.vv.data.remote.dto

/**
 * appType has a fixed default and every other field defaults to null, so callers set only the
 * values they know.
 */
data class DeviceInfoRequest(
    val deviceId: String,
    val appType: String = "QUICKNOTE_VV",
    val deviceType: String? = null,
    val deviceModel: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null,
    val screenWidth: Int? = null,
    val screenHeight: Int? = null,
    val imei: String? = null,
    val idfa: String? = null,
    val mac: String? = null,
    val networktype: String? = null,
    val deviceBrand: String? = null,
    val oaid: String? = null,
    val channel: String? = null,
    val ip: String? = null,
    val platform: String? = null,
    val carrier: String? = null,
    val manufacturer: String? = null
)
