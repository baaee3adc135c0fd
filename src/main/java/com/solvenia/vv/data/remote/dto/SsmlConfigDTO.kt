package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * SSML配置请求/响应模型
 */
data class SsmlConfigDTO(
    @SerializedName("rate")
    val rate: Float? = null,

    @SerializedName("pitch")
    val pitch: Float? = null,

    @SerializedName("volume")
    val volume: Float? = null,

    @SerializedName("style")
    val style: String? = null,

    @SerializedName("role")
    val role: String? = null,

    @SerializedName("styleDegree")
    val styleDegree: Float? = null,

    @SerializedName("pause")
    val pause: String? = null
)
