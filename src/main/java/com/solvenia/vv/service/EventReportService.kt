/*
 * Collects analytics events in a thread-safe queue and reports them in batches of up to ten on an
 * IO coroutine scope. enqueueEvent adds an event and calls flush once the queue holds ten or more,
 * and a PeriodicFlushCoroutine started at construction handles smaller backlogs. flush removes a
 * batch and hands it to ReportEventsCoroutine. buildRequest turns such a list into an
 * EventReportRequest, adding device fields and the stored channel to every item.
 */
package com.solvenia.vv.service

import android.content.Context
import com.bumptech.glide.f_2
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.remote.dto.EventReportItem
import com.solvenia.vv.data.remote.dto.EventReportRequest
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EventReportService(
    val context: Context,
    val apiService: QuickNoteApiService
) {

    /**
     * enqueueEvent, flush and the flush and report coroutines all share this queue. Being a
     * concurrent queue, it lets them offer and poll from different threads without a lock.
     */
    val pendingEvents = ConcurrentLinkedQueue<EventData>()
    val scope = CoroutineScope(Dispatchers.IO)

    init {
        scope.launch { PeriodicFlushCoroutine(this@EventReportService).run() }
    }

    companion object {
        fun buildRequest(
            service: EventReportService,
            deviceId: String,
            events: List<EventData>
        ): EventReportRequest {
            val model = f_2.h()
            val osVersion = f_2.p()
            val appVersion = f_2.f(service.context)
            val networkType = f_2.m(service.context)
            val resolution = "${f_2.o(service.context)}x${f_2.n(service.context)}"
            val prefs = service.context.getSharedPreferences("event_report", Context.MODE_PRIVATE)
            val channel = prefs.getString("channel", null)
            val packageName = service.context.packageName

            // Map plus keeps the right-hand value on duplicate keys, so the device fields override
            // properties or params with the same name. For example, params {"userId" to "u9"} with
            // a null event.userId end up as "userId" to "".
            val items = events.map { event: EventData ->
                EventReportItem(
                    event.eventType?.name,
                    event.title,
                    event.userId,
                    event.timestamp,
                    event.properties + (event.eventParams ?: emptyMap()) + mapOf(
                        "deviceModel" to model,
                        "systemVersion" to osVersion,
                        "appVersion" to appVersion,
                        "networkType" to networkType,
                        "screenResolution" to resolution,
                        "deviceId" to deviceId,
                        "userId" to (event.userId ?: "")
                    ),
                    channel,
                    packageName,
                    null,
                    event.title,
                    event.pageName
                )
            }

            return EventReportRequest(items)
        }
    }

    fun enqueueEvent(
        title: String,
        pageName: String? = null,
        eventParams: Map<String, Any>? = null,
        userId: String? = null
    ) {
        val event = EventData(
            eventType = null,
            title = title,
            pageName = pageName,
            eventParams = eventParams,
            userId = userId,
            properties = eventParams ?: emptyMap()
        )
        val queue = pendingEvents
        queue.offer(event)
        val queueSize = queue.size
        val msg = "事件入队: $title"
        // At 10 or more queued events a flush starts on its own. Below that, events wait for
        // the periodic flush.
        if (queueSize >= 10) {
            flush()
        }
    }

    // Sends at most 10 queued events per batch
    fun flush() {
        if (this.pendingEvents.isEmpty()) return

        val pendingEvents = this.pendingEvents
        val batch = mutableListOf<EventData>()
        // Each poll removes one element atomically, so two concurrent flushes cannot put the same
        // event in both batches. With 23 queued, one call sends 10 and leaves 13.
        repeat(10) {
            val polled = pendingEvents.poll()
            if (polled != null) batch.add(polled)
        }

        if (batch.isNotEmpty()) {
            scope.launch { ReportEventsCoroutine(this@EventReportService, batch).run() }
        }
    }
}
