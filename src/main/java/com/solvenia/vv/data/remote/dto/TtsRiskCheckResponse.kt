package com.solvenia.vv.data.remote.dto

data class TtsRiskCheckResponse(
    val allowed: Boolean,
    val message: String?
)
