package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * DTO for creating a text-to-speech request
 */
data class CreateTextToSpeechRequest(
    @SerializedName("textContent")
    val textContent: String,
    
    @SerializedName("title")
    val title: String? = null,
    
    @SerializedName("scenario")
    val scenario: String? = null
)
