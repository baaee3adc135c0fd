/*
 * Holds the state of a suspended DocumentAnalysisReportActivity.downloadAndOpenSummary call. The
 * fields keep values across the suspension. On resume, invokeSuspend stores the outcome and calls
 * that function again with false, null and this object so it can continue.
 */
package app.document.analysis

import android.app.Dialog

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Coroutine continuation carrying savedState, owner, progressDialog and wasRunning.
 */
class ReportSuspendContinuation(
    val activity: DocumentAnalysisReportActivity,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedState: Any? = null

    var owner: DocumentAnalysisReportActivity? = null

    var question: Any? = null

    var progressDialog: Dialog? = null

    var wasRunning: Boolean = false
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the highest bit of label and leaves the lower bits unchanged before re-entering.
        label = label or Int.MIN_VALUE
        return DocumentAnalysisReportActivity.downloadAndOpenSummary(activity, false, null, this)
    }
}
