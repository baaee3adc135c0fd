/*
 * Acts as the continuation for DocumentAnalysisReportActivity.initQaSession. Each resume stores
 * the result in resumeValue, marks label, and calls initQaSession again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

internal class ReportLoadContinuation(
    private val activity: DocumentAnalysisReportActivity,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var activityRef: DocumentAnalysisReportActivity? = null
    var value: Any? = null
    var flag: Ref.BooleanRef? = null
    var done: Boolean = false
    var resumeValue: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        resumeValue = result
        // OR-ing in Integer.MIN_VALUE sets only the sign bit, so the lower bits stay intact; for
        // example, 2 becomes Integer.MIN_VALUE + 2.
        label = label or Integer.MIN_VALUE
        return DocumentAnalysisReportActivity.initQaSession(activity, this)
    }
}
