/*
 * Holds the note detail response as Gson reads it from JSON, with nested types for recording info,
 * a text-to-speech record and transcription segments. Most properties bind by their own names,
 * except noteType, which is read from the JSON key "type". Gson fills these classes without
 * running their constructors, so non-null types and the `= null` defaults take effect only if the
 * JSON actually contains the key.
 */
package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

// 笔记响应 DTO
data class NoteDetailDTO(
    @SerializedName("id")
    val id: String,
    val title: String,
    val content: String?,
    @SerializedName("type")
    val noteType: String,
    val scenario: String?,
    val summary: String?,
    val tags: List<String>?,
    val isPinned: Boolean?,
    val isArchived: Boolean?,
    val folderId: Long?,
    @SerializedName("folderIds") val folderIds: List<Long>? = null,
    val todoCount: Int?,
    val completedTodoCount: Int?,
    val createdAt: String,
    val updatedAt: String,
    
    @SerializedName("startTime")
    val startTime: String? = null,
    @SerializedName("endTime")
    val endTime: String? = null,
    @SerializedName("transcriptionSyncStatus")
    val transcriptionSyncStatus: String? = null,
    @SerializedName("sumStatus")
    val sumStatus: String? = null,
    @SerializedName("recordingType")
    val recordingType: String? = null,
    @SerializedName("speakerDisplayEnabled")
    val speakerDisplayEnabled: Boolean? = null,
    @SerializedName("transcriptionStatus")
    val transcriptionStatus: String? = null,
    @SerializedName("recordingInfo")
    val recordingInfo: RecordingInfoDTO? = null,
    @SerializedName("textToSpeechRecord")
    val textToSpeechRecord: TextToSpeechRecordDTO? = null,
    @SerializedName("textToSpeechStatus")
    val textToSpeechStatus: String? = null,
    @SerializedName("textToSpeechError")
    val textToSpeechError: String? = null,
    @SerializedName("transcriptionSegments")
    val transcriptionSegments: List<TranscriptionSegmentDTO>? = null,
    @SerializedName("resultUrl")
    val resultUrl: String? = null,
    @SerializedName("syncTextToSpeechFiles")
    val syncTextToSpeechFiles: Boolean? = null,
    @SerializedName("singlePaymentStatus")
    val singlePaymentStatus: String? = null,
    val metadata: Map<String, Any?>? = null
) {
    // Audio file location and duration of the note's recording, held in recordingInfo; either
    // field may be absent.
    data class RecordingInfoDTO(
        val fileUrl: String?,
        val duration: Int?
    )
    
    // Nested text-to-speech record whose status, errorMessage and resultUrl sit beside the
    // top-level textToSpeechStatus, textToSpeechError and resultUrl; this class does not keep the
    // two sets in sync.
    data class TextToSpeechRecordDTO(
        val id: Long?,
        val noteId: String,
        val voiceType: String,
        val voiceId: String?,
        val voiceName: String?,
        val status: String,
        val errorMessage: String?,
        val resultUrl: String?,
        val textLength: Int?
    )
    
    // One piece of transcribed text; segmentOrder and the Double start and end times come straight
    // from JSON, and the list is not sorted here.
    data class TranscriptionSegmentDTO(
        val id: Long?,
        @SerializedName("segmentText")
        val segmentText: String,
        val segmentOrder: Int?,
        val startTime: Double?,
        val endTime: Double?
    )
}
