/*
 * Voice counts as Long; toQuotaInfo never sets normalUsed, so it stays 0.
 */
package com.solvenia.vv.data.repository

data class VoiceQuota(
    val used: Long,
    val total: Long,
    val remaining: Long,
    val normalUsed: Long = 0L // 普通模式已使用量
)
