/*
 * Calls the reporter's flush every 30 seconds in an endless loop that only cancelling the
 * coroutine ends.
 */
package com.solvenia.vv.service

import kotlinx.coroutines.delay

/**
 * 定时刷新协程任务
 */
class PeriodicFlushCoroutine(
    private val reporter: EventReportService
) {
    suspend fun run() {
        while (true) {
            delay(30_000L)
            reporter.flush()
        }
    }
}
