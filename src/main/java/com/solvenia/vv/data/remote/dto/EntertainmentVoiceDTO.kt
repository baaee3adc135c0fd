/*
 * Pairs a voice id with its display name, read from JSON by Gson.
 */
package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class EntertainmentVoiceDTO(
    @SerializedName("voiceId") val voiceId: String,
    @SerializedName("displayName") val displayName: String
)
