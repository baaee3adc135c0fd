/*
 * Identifies a speaker by id, with a name and a color string.
 */
package com.solvenia.vv.data.api

data class SpeakerInfo(
    val id: String,
    val name: String,
    val color: String
)
