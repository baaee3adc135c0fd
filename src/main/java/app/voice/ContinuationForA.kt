/*
 * Resumes a call into StatusPoller.pollStatus. invokeSuspend stores the incoming result and sets
 * the sign bit of state, so 3 becomes Integer.MIN_VALUE + 3. It then calls pollStatus again with
 * null, two zeros and itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.voice

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationForA(
    private val owner2: StatusPoller,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var state: Int = 0
    var owner: StatusPoller? = null
    var noteId: String? = null
    var startTime: Long = 0L
    var endTime: Long = 0L
    var elapsed: Long = 0L
    var count: Int = 0

    override fun invokeSuspend(data: Result<Any?>): Any? {
        result = data
        state = state or Integer.MIN_VALUE
        return owner2.pollStatus(null, 0L, 0L, this)
    }
}
