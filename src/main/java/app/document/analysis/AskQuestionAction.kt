package app.document.analysis

import com.solvenia.vv.data.model.AskQuestionRequest
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * Asks the API service a question about the given document.
 */
class AskQuestionAction(
    val activity: DocumentAnalysisReportActivity,
    val documentId: String,
    val request: AskQuestionRequest,
) {
    /**
     * Suspends until the service answers, and returns the result unchanged.
     */
    suspend operator fun invoke(): Any? = activity.apiService.askQuestion(documentId, request)
}
