/*
 * Reports whether a quota reset was performed, along with a message.
 */
package com.solvenia.vv.data.api

data class QuotaResetResponse(
    val resetPerformed: Boolean,
    val message: String
)
