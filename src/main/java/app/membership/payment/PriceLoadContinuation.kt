/*
 * Resume object for the suspending MembershipPayPerUseFragment.checkMembershipStatus. When
 * resumed, it stores the result, flags its state and calls that function again, passing itself, so
 * the function can continue.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipPayPerUseFragment
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** checkMembershipStatus 挂起函数的 Continuation：恢复时带着结果重新进入该函数。 */
internal class PriceLoadContinuation(private val fragment: MembershipPayPerUseFragment, c: Continuation<Any?>?) : ContinuationImpl(c) {
    var result: Result<Any?>? = null
    var state = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of state and leaves its lower bits unchanged.
        state = state or Integer.MIN_VALUE
        return MembershipPayPerUseFragment.checkMembershipStatus(fragment, this)
    }
}
