package com.solvenia.vv.data.remote.dto

/**
 * properties may be null and can hold values of any type. EventReportService.buildRequest fills
 * the fields by position; it leaves sessionId null.
 */
data class EventReportItem(
    val eventType: String?,
    val eventName: String?,
    val userId: String?,
    val timestamp: Long,
    val properties: Map<String, Any?>?,
    val channel: String?,
    val packageName: String?,
    val sessionId: String?,
    val pageTitle: String?,
    val pageName: String?
)
