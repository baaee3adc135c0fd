/*
 * Resumes DialogHelper.showDialogAndWait. invokeSuspend stores the incoming result in value rather
 * than in result, ORs Integer.MIN_VALUE into state, and calls showDialogAndWait again with three
 * nulls and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.voice

import app.dialog.LoadingDialog
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationForC(
    private val owner: DialogHelper,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var value: Any? = null
    var state: Int = 0
    var lock: LoadingDialog? = null
    var result: Any? = null

    override fun invokeSuspend(data: Result<Any?>): Any? {
        value = data
        state = state or Integer.MIN_VALUE
        return owner.showDialogAndWait(null, null, null, this)
    }
}
