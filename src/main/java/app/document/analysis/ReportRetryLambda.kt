/*
 * Retries loading QA history for one document, passing one more than the activity's current
 * retryCount.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * 以 retryCount + 1 重新调用 loadQaHistory。
 */
class ReportRetryLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val documentId: String
) {

    suspend fun invoke() {
        activity.loadQaHistory(documentId, activity.retryCount + 1)
    }

}
