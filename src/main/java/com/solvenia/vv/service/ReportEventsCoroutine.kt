/*
 * Sends one batch of events to the server in a single request built by the reporter's buildRequest
 * from the device id and the batch. On any failure it puts every event of the batch back on the
 * reporter's pending queue so that a later send can retry it. It never rethrows.
 */
package com.solvenia.vv.service

import android.util.Log
import app.voice.QuotaManager

/**
 * 事件上报协程任务
 */
class ReportEventsCoroutine(
    private val reporter: EventReportService,
    private val events: List<EventData>
) {
    suspend fun run() {
        try {
            val deviceId = QuotaManager(reporter.context).getDeviceId()

            val request = EventReportService.buildRequest(reporter, deviceId, events)

            val response = reporter.apiService.reportEvents(deviceId, request)

            // 上报失败时放回待上报队列
            if (!response.isSuccessful || response.body()?.isSuccess() != true) {
                // An HTTP error status, a missing body and a body whose isSuccess is not true all
                // count as failure here.
                val errorMsg = "\u4E8B\u4EF6\u4E0A\u62A5\u5931\u8D25: code=${response.code()}, msg=${response.body()?.message}, rawError=${response.errorBody()?.string()}"
                Log.e("QuickNote", "[EventReportService] $errorMsg")
                for (event in events) {
                    reporter.pendingEvents.offer(event)
                }
            }
        } catch (e: Exception) {
            // An exception from the device id lookup, the request building or the network call
            // requeues the batch the same way.
            val errorMsg = "\u4E8B\u4EF6\u4E0A\u62A5\u5F02\u5E38: ${e.message}"
            Log.e("QuickNote", "[EventReportService] $errorMsg")
            for (event in events) {
                reporter.pendingEvents.offer(event)
            }
        }
    }
}
