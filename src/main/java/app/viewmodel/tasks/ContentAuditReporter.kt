/*
 * Builds a realtime-voice content audit request from the given text and risk assessment, then
 * sends it through the view model's moderation service; any exception is logged and does not reach
 * the caller.
 */
package app.viewmodel.tasks

import android.util.Log
import com.solvenia.vv.data.model.ContentSecurityAuditRequest
import com.solvenia.vv.service.RiskAssessmentResult
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel

/**
 * 上报内容审核
 */
class ContentAuditReporter(
    private val text: String,
    private val riskAssessment: RiskAssessmentResult,
    private val viewModel: VoiceRecordLiveViewModel
) {
    suspend fun report() {
        try {
            // A null riskLevel is reported as "high", so every request carries a level.
            val request = ContentSecurityAuditRequest(
                resourceType = "realtime_voice",
                resourceContent = text,
                riskLevel = riskAssessment.riskLevel ?: "high",
                sensitiveKeywords = riskAssessment.sensitiveKeywords,
                riskDetails = riskAssessment.riskDetails
            )

            val response = viewModel.moderationService.value.reportContentSecurityAudit(request)

            if (!response.isSuccessful) {
                response.code()
            }
        } catch (e: Exception) {
            // Logging instead of rethrowing lets a failed upload end quietly.
            Log.e("VoiceRecordLiveViewModel", "实时语音内容安全审计上报异常", e)
        }
    }
}
