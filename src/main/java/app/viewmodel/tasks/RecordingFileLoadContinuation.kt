/*
 * A continuation that, on resume, stores the result, sets the resume flag and calls
 * RecordingFileViewModel.fetchRemainingQuota again with itself as the continuation, so execution
 * carries on there. The file-level suppression allows subclassing the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.RecordingFileViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RecordingFileLoadContinuation(
    val viewModel: RecordingFileViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var pendingModel: RecordingFileViewModel? = null
    var resumeState: Int = 0
    var resumeResult: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeResult = result
        // The sign bit marks this as a resume and leaves the state index in the lower bits
        // unchanged.
        resumeState = resumeState or Int.MIN_VALUE
        // 以当前续体重新进入挂起函数
        return (RecordingFileViewModel::fetchRemainingQuota).startCoroutineUninterceptedOrReturn(viewModel, this)
    }
}
