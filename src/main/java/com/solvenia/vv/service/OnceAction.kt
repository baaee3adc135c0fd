/*
 * Wraps a finish callback so the first invoke marks the shared flag, removes the timeout from
 * AdManager's main handler and runs onFinished; later invokes do nothing.
 */
package com.solvenia.vv.service

import kotlin.jvm.internal.Ref

class OnceAction(private val done: Ref.BooleanRef, private val timeoutRunnable: Runnable, private val onFinished: () -> Unit) : Function0<Unit> {

    /**
     * 确保 onFinished 只被调用一次，并取消超时回调
     */
    override fun invoke() {
        // done is a shared reference, so any other holder of the same BooleanRef sees the flag
        // set.
        if (!done.element) {
            done.element = true
            AdManager.mainHandler.removeCallbacks(timeoutRunnable)
            onFinished.invoke()
        }
    }
}
