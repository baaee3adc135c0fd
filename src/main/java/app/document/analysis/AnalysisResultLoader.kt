/*
 * Fetches the analysis result for one note through the progress activity's companion function,
 * then either shows it on that activity or lets the activity handle its absence.
 */
package app.document.analysis

import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

/**
 * 加载分析结果：有结果则展示，否则交由页面处理。
 */
class AnalysisResultLoader(
    private val activity: DocumentAnalysisProgressActivity,
    private val noteId: String
) {

    suspend fun run() {
        val cachedResponse: DocumentAnalysisResponse? =
            DocumentAnalysisProgressActivity.fetchAnalysisResult(activity, noteId)
        if (cachedResponse != null) {
            activity.showAnalysisResult(cachedResponse, true)
        } else {
            activity.handleAnalysisResultMissing()
        }
    }
}
