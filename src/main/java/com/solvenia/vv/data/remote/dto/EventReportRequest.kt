/*
 * Wraps a list of EventReportItem records as one request body.
 */
package com.solvenia.vv.data.remote.dto

data class EventReportRequest(val events: List<EventReportItem>)
