/*
 * Holds used, total and remaining document counts as plain integers.
 */
package com.solvenia.vv.data.repository

data class DocumentQuota(
    val used: Int,
    val total: Int,
    val remaining: Int
)
