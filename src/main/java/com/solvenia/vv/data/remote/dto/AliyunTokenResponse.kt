package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

// 定义阿里云Token响应的DTO
data class AliyunTokenResponse(
    @SerializedName("appKey")
    val appKey: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("expireTime")
    val expireTime: Long
)
