/*
 * Holds one transcribed segment with its speaker, text, time range and confidence, and uses Gson
 * names for the JSON fields. It derives a duration and a minutes:seconds label from the start
 * time.
 */
package com.solvenia.vv.ui.voice.model

import com.google.gson.annotations.SerializedName

data class TranscriptionSegment(
    @SerializedName("id")
    val id: Long,
    @SerializedName("speakerId")
    val speakerId: String,
    @SerializedName("speakerName")
    val speakerName: String,
    @SerializedName("speakerColor")
    val speakerColor: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("startTime")
    val startTime: Long, // Unix时间戳（秒）
    @SerializedName("endTime")
    val endTime: Long,   // Unix时间戳（秒）
    @SerializedName("confidence")
    val confidence: Float
) {
    /**
     * Computed once at construction, for example end 130 minus start 100 gives 30.
     */
    val duration: Long = endTime - startTime
    
    fun formatTimeStamp(): String {
        // Minutes are not wrapped at 60, so 3725 becomes "62:05" and 125 becomes "02:05".
        val minutes = startTime / 60
        val seconds = startTime % 60
        return String.format("%02d:%02d", minutes, seconds)
    }
}
