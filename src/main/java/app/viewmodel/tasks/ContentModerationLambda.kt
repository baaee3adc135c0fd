/*
 * Sends the given text to a text moderation call on a background thread, then acts on the returned
 * risk level through the view model's LiveData and session manager. A high risk stops recognition,
 * clears the transcript and pending text, resets the current note and shows a warning. A medium
 * risk raises a counter kept on the view model and only does that same shutdown once the counter
 * reaches the threshold, otherwise showing a softer warning. Any other level clears the counter,
 * and any exception is logged, sets flushPending and shows a network warning.
 */
package app.viewmodel.tasks

import android.util.Log
import com.google.gson.JsonObject
import com.solvenia.vv.service.AliyunContentSecurityClient
import com.solvenia.vv.service.AliyunSecurityCallLambda
import com.solvenia.vv.service.RiskAssessmentResult
import com.solvenia.vv.ui.viewmodel.VoiceRecordLiveViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContentModerationLambda(
    private val viewModel: VoiceRecordLiveViewModel,
    private val content: String,
) {
    suspend operator fun invoke() {
        try {
            val client = viewModel.moderationService2
            val paramsJson = JsonObject()
            paramsJson.addProperty("content", content)
            val jsonStr = AliyunContentSecurityClient.gson.toJson(paramsJson)
            // Only the moderation call runs on Dispatchers.IO; afterwards execution returns to the
            // caller's dispatcher, which must be the main thread because every update below uses
            // setValue.
            val result = withContext(Dispatchers.IO) {
                AliyunSecurityCallLambda(
                    client,
                    "TextModerationPlus",
                    "llm_query_moderation",
                    jsonStr
                )()
            }
            // If the call returns some other type, this cast throws and the catch block handles it
            // like a failed check.
            val riskResult = result as RiskAssessmentResult
            val sessionManager = viewModel.sessionManager
            when {
                // Levels are compared ignoring case, so "HIGH" and "high" both match; an
                // unrecognised level falls through to the counter reset.
                riskResult.riskLevel.equals("high", ignoreCase = true) -> {
                    viewModel.voiceprintService.stopRecognition()
                    viewModel.listeningLive.setValue(false)
                    viewModel.reportModerationResult(riskResult, content)
                    viewModel.transcriptList.setValue(emptyList())
                    viewModel.pendingTextLive.setValue("")
                    val noteId = sessionManager.getCurrentNoteId()
                    if (noteId != null) {
                        sessionManager.resetNoteState(noteId)
                    }
                    viewModel.warningLive.setValue("当前内容存在风险")
                }
                riskResult.riskLevel.equals("medium", ignoreCase = true) -> {
                    // The hit is counted and reported before the threshold check, e.g. with a
                    // threshold of 3, a count of 2 becomes 3 and stops recognition, while a count
                    // of 1 becomes 2 and only warns.
                    val count = viewModel.mediumRiskCount
                    viewModel.mediumRiskCount = count + 1
                    viewModel.reportModerationResult(riskResult, content)
                    if (viewModel.mediumRiskCount >= viewModel.moderationThreshold) {
                        viewModel.voiceprintService.stopRecognition()
                        viewModel.listeningLive.setValue(false)
                        viewModel.transcriptList.setValue(emptyList())
                        viewModel.pendingTextLive.setValue("")
                        val noteId = sessionManager.getCurrentNoteId()
                        if (noteId != null) {
                            sessionManager.resetNoteState(noteId)
                        }
                        viewModel.warningLive.setValue("当前内容存在风险")
                    } else {
                        viewModel.warningLive.setValue("请注意内容可能包含敏感信息")
                    }
                }
                else -> {
                    // Resetting here means only medium results with no other level between them
                    // add up toward the threshold.
                    viewModel.mediumRiskCount = 0
                }
            }
        } catch (e: Exception) {
            Log.e("VoiceRecordLiveViewModel", "内容安全检测异常: ${e.message}", e)
            viewModel.flushPending = true
            viewModel.warningLive.setValue("内容安全检测失败，请检查网络")
        }
    }
}
