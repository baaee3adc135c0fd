package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 朗读设置请求
 */
data class SelectVoiceRequest(
    @SerializedName("voiceType")
    val voiceType: String,

    @SerializedName("voiceId")
    val voiceId: String,

    @SerializedName("voiceName")
    val voiceName: String? = null,

    @SerializedName("ssmlConfig")
    val ssmlConfig: SsmlConfigDTO? = null
)
