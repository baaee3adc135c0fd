/*
 * Sends the scenario ID and analysis type to the activity's API service and returns the raw
 * Retrofit response, leaving every success check to the caller.
 */
package app.document.analysis

import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import retrofit2.Response

class ConfirmScenarioCoroutine(
        val activity: DocumentAnalysisProgressActivity,
        val scenarioId: String,
        val analysisType: String
        )  {
              suspend operator fun invoke(): Response<ApiResponse<Unit>> {
        return activity.apiService.confirmDocumentAnalysisScenario(scenarioId, analysisType)
    }
      }
