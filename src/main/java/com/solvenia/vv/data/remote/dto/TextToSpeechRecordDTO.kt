package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 语音转换记录数据传输对象
 */
data class TextToSpeechRecordDTO(
    @SerializedName("id")
    val id: Long? = null,
    
    @SerializedName("noteId")
    val noteId: String,
    
    @SerializedName("voiceType")
    val voiceType: String,
    
    @SerializedName("voiceId")
    val voiceId: String? = null,
    
    @SerializedName("voiceName")
    val voiceName: String? = null,
    
    @SerializedName("status")
    val status: String,
    
    @SerializedName("errorMessage")
    val errorMessage: String? = null,
    
    @SerializedName("resultUrl")
    val resultUrl: String? = null,
    
    @SerializedName("textLength")
    val textLength: Int? = null
)
