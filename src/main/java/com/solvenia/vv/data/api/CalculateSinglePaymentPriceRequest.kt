/*
 * Request for a note operation's price, where the duration is optional and defaults to null.
 */
package com.solvenia.vv.data.api

data class CalculateSinglePaymentPriceRequest(
    val noteId: String,
    val operationType: String,
    // 音频时长（秒）
    val audioDurationSeconds: Int? = null
)
