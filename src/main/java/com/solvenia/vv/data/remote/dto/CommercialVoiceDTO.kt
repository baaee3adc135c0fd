/*
 * Describes one voice as it arrives in JSON. Six fields are required strings, and the rest are
 * nullable with null defaults.
 */
package com.solvenia.vv.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CommercialVoiceDTO(
    @SerializedName("voiceId")
    val voiceId: String,
    @SerializedName("displayName")
    val displayName: String,
    @SerializedName("localName")
    val localName: String,
    @SerializedName("shortName")
    val shortName: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("locale")
    val locale: String,
    @SerializedName("gender")
    val gender: String? = null,
    @SerializedName("voiceType")
    val voiceType: String? = null,
    @SerializedName("iconUrl")
    val iconUrl: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("styles")
    val styles: String? = null,
)
