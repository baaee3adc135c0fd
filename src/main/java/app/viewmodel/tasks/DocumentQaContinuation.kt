/*
 * Resumes DocumentQaViewModel.closeHighRiskSessionInternal by storing the raw result, flagging
 * label and passing itself back in; the Suppress annotation permits reading the internal
 * Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.viewmodel.tasks

import com.solvenia.vv.ui.viewmodel.DocumentQaViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

public class DocumentQaContinuation(
    private val viewModel: DocumentQaViewModel,
    completion: Continuation<in Any?>?,
) : ContinuationImpl(completion) {
    public var result: Any? = null
    public var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // 保存未装箱的原始结果
        this.result = result.value
        // Sets the sign bit of label and keeps its lower bits unchanged.
        label = label or (Int.MIN_VALUE)
        return viewModel.closeHighRiskSessionInternal(null, this)
    }
}
