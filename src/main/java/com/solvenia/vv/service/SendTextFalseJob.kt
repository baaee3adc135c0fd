/*
 * Stores a text with its label, detail and duration, and run() passes them to the callback with
 * the flag set to false.
 */
package com.solvenia.vv.service

/**
 * 以 false 标志将文本及附带信息回调给 callback
 */
class SendTextFalseJob(
    private val callback: (String, Boolean, String?, String?, Long) -> Unit,
    private val text: String,
    private val label: String?,
    private val detail: String?,
    private val durationMs: Long,
) {
    fun run() {
        callback(text, false, label, detail, durationMs)
    }
}
