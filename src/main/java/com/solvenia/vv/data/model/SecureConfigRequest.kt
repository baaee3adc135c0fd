package com.solvenia.vv.data.model

data class SecureConfigRequest(
    val fingerprint: String,
    val timestamp: Long
)
