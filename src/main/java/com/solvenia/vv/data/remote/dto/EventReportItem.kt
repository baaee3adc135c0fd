package com.solvenia.vv.data.remote.dto

/**
 * properties may be null and can hold values of any type.
 */
data class EventReportItem(
    val eventType: String,
    val eventName: String,
    val properties: Map<String, Any>?,
    val timestamp: Long
)
