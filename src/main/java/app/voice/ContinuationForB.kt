/*
 * Resumes DialogHelper.awaitResult. invokeSuspend records the incoming result, ORs
 * Integer.MIN_VALUE into state, and calls awaitResult again with two nulls and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.voice

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationForB(
    private val owner: DialogHelper,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var state: Int = 0
    var label: String? = null

    override fun invokeSuspend(data: Result<Any?>): Any? {
        result = data
        state = state or Integer.MIN_VALUE
        return owner.awaitResult(null, null, this)
    }
}
