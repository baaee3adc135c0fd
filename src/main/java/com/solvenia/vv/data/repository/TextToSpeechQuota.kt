package com.solvenia.vv.data.repository

/**
 * 文字播报限额信息
 */
data class TextToSpeechQuota(
    val used: Int,
    val total: Int,
    val remaining: Int
)
