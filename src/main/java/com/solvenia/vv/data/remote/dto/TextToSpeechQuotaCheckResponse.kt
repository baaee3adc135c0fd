package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 配额检查响应
 */
data class TextToSpeechQuotaCheckResponse(
    @SerializedName("quotaSufficient")
    val quotaSufficient: Boolean,
    
    @SerializedName("textLength")
    val textLength: Int,
    
    @SerializedName("message")
    val message: String
)
