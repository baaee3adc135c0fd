/*
 * Asks the activity's API service to initialize a question-answer session for the given session
 * ID.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class InitQaSessionCoroutine(
        val activity: DocumentAnalysisReportActivity,
        val sessionId: String
        )  {
              suspend operator fun invoke() = activity.apiService.initQaSession(sessionId)
      }
