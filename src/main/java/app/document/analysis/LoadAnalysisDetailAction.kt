/*
 * Loads one document's analysis through the activity and shows it, passing the refresh flag along;
 * a null result shows a Chinese error message saying the analysis details could not be fetched.
 */
package app.document.analysis

import com.solvenia.vv.data.model.DocumentAnalysisResponse
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

internal class LoadAnalysisDetailAction(
    private val activity: DocumentAnalysisProgressActivity,
    private val documentId: String,
    private val refresh: Boolean
) {
    suspend fun execute() {
        val result: DocumentAnalysisResponse? = activity.loadAnalysis(documentId)
        if (result != null) {
            activity.showAnalysis(result, refresh)
        } else {
            activity.showError("获取分析详情失败")
        }
    }
}
