/*
 * Passes a given list of QA history items to the report activity's submitHistory with true as the
 * second argument; run must be called from a coroutine.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.data.local.entity.QaHistoryItemEntity

/**
 * 显示报告列表
 */
class ShowReportListCoroutine(
    private val activity: DocumentAnalysisReportActivity,
    private val initialAnswer: List<QaHistoryItemEntity>
) {
    suspend fun run() {
        activity.submitHistory(initialAnswer, true)
    }
}
