/*
 * Records a sync flag with an optional server total and last-updated string.
 */
package com.solvenia.vv.data.repository

data class SyncStatus(
    val synced: Boolean,
    val serverTotal: Long?,
    val lastUpdatedAt: String?
)
