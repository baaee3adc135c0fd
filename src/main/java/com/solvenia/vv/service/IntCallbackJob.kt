/*
 * Holds an Int callback and a fixed index so that run() can call the callback later with that
 * index.
 */
package com.solvenia.vv.service

class IntCallbackJob(
    private val callback: (Int) -> Unit,
    private val index: Int,
) {
    fun run() {
        callback.invoke(index)
    }
}
