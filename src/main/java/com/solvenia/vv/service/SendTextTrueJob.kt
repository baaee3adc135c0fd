/*
 * Stores a text with its label, detail and duration, and run() passes them to the callback with
 * the flag set to true.
 */
package com.solvenia.vv.service

/**
 * 以 true 标志将文本及附带信息回调给 callback
 */
class SendTextTrueJob(
    private val callback: (String, Boolean, String?, String?, Long) -> Unit,
    private val text: String,
    private val label: String?,
    private val detail: String?,
    private val durationMs: Long,
) {
    fun run() {
        callback(text, true, label, detail, durationMs)
    }
}
