package com.solvenia.vv.service

/**
 * 事件数据类
 */
data class EventData(
    val eventType: EventType?,
    val title: String?,
    val pageName: String?,
    val eventParams: Map<String, Any>?,
    val userId: String?,
    val timestamp: Long = System.currentTimeMillis(),
    val properties: Map<String, Any> = emptyMap()
)
