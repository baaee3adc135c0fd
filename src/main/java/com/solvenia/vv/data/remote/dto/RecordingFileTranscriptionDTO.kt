/*
 * Holds one uploaded recording file and the state of its transcription job, mapped by Gson through
 * explicit JSON key names. Every field is nullable with a null default, so any key absent from the
 * JSON leaves that field null. The status is kept as a plain String, not as the nested enum.
 */
package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 录音文件转写 DTO
 */
data class RecordingFileTranscriptionDTO(
    @SerializedName("id")
    val id: Long? = null,
    
    @SerializedName("noteId")
    val noteId: String? = null,
    
    @SerializedName("fileUrl")
    val fileUrl: String? = null,
    
    @SerializedName("fileName")
    val fileName: String? = null,
    
    @SerializedName("fileSize")
    val fileSize: Long? = null,
    
    @SerializedName("fileDuration")
    val fileDuration: Int? = null,
    
    @SerializedName("transcriptionScenario")
    val transcriptionScenario: String? = null,
    
    @SerializedName("transcriptionStatus")
    val transcriptionStatus: String? = null,
    
    @SerializedName("transcriptionError")
    val transcriptionError: String? = null,
    
    @SerializedName("transcriptionStartedAt")
    val transcriptionStartedAt: String? = null,
    
    @SerializedName("transcriptionCompletedAt")
    val transcriptionCompletedAt: String? = null,
    
    @SerializedName("transcriptionJobId")
    val transcriptionJobId: String? = null,
    
    @SerializedName("createdAt")
    val createdAt: String? = null
) {
    /**
     * 转写状态枚举
     */
    enum class TranscriptionStatus {
        /**
         * A status string must match these entry names exactly, case included, for valueOf to
         * convert it.
         */
        UPLOADED,      // 已上传
        TRANSCRIBING,  // 转写中
        COMPLETED,     // 已完成
        FAILED         // 失败
    }
}
