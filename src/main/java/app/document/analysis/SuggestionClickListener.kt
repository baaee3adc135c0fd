/*
 * Sends one of the session's example questions through the report activity when a suggestion view
 * is clicked.
 */
package app.document.analysis

import android.view.View
import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

internal class SuggestionClickListener(
    private val activity: DocumentAnalysisReportActivity,
    private val sessionResponse: QaSessionInitResponse,
    private val questionIndex: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Indexes 0 and 1 map directly and any other index sends the third example, so
        // questionExamples must hold at least three entries for index 2.
        when (questionIndex) {
            0 -> activity.sendQuestion(sessionResponse.questionExamples[0])
            1 -> activity.sendQuestion(sessionResponse.questionExamples[1])
            else -> activity.sendQuestion(sessionResponse.questionExamples[2])
        }
    }
}
