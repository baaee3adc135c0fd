/*
 * Calls loadQaHistory on the report activity, passing null and 0.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

suspend fun reportActivityContinuation(activity: DocumentAnalysisReportActivity) {
        DocumentAnalysisReportActivity.loadQaHistory(activity, null, 0)
    }
