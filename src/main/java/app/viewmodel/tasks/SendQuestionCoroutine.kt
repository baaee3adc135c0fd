/*
 * Sends one question about a document to the QuickNote API, after screening a sliding window of
 * recent questions with an Aliyun text-moderation call. State is shared through the view model:
 * pendingQueue holds the window, pendingRequests counts medium-risk verdicts in a row, and
 * riskData, sessionData, stateData and auditData carry the busy flag, user messages, history and
 * answer. A high-risk verdict, or enough medium ones, reports the audit, closes the session and
 * skips the question.
 */
package app.viewmodel.tasks

import android.util.Log
import com.google.gson.JsonObject
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.model.QaHistoryItem
import com.solvenia.vv.service.AliyunContentSecurityClient
import com.solvenia.vv.service.AliyunSecurityCallLambda
import com.solvenia.vv.service.RiskAssessmentResult
import com.solvenia.vv.ui.viewmodel.DocumentQaViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class SendQuestionCoroutine(
    private val viewModel: DocumentQaViewModel,
    private val question: String,
    private val documentId: String
) {

    suspend fun invoke() {
        try {
            // Marks the request as running; the finally block clears it on every exit, including
            // the early returns.
            viewModel.riskData.value = true
            val queue = viewModel.pendingQueue
            queue.addLast(question)
            // Keeps at most checkInterval entries: with checkInterval 3 and a full queue [a,b,c],
            // adding d gives [b,c,d].
            if (queue.size > viewModel.checkInterval) {
                queue.removeFirst()
            }
            // Once the window of recent questions is full, moderate it, retrying once after a delay
            if (queue.size == viewModel.checkInterval) {
                // The questions are joined with no separator, so a and b are checked as ab.
                val str = queue.joinToString("")
                var result: RiskAssessmentResult? = null
                try {
                    // A cast failure throws inside this try and counts as a failed attempt.
                    val client = viewModel.contentSecurityServiceLazy.value as AliyunContentSecurityClient
                    result = withContext(Dispatchers.IO) {
                        AliyunSecurityCallLambda(
                            client,
                            "TextModeration",
                            "chat_detection_pro",
                            AliyunContentSecurityClient.gson.toJson(JsonObject().apply {
                                addProperty("content", str)
                            }),
                        ).invoke()
                    }
                } catch (e: Exception) {
                    Log.e("QuickNote", "[DocumentQaViewModel] 内容安全检测失败(第一次)", e)
                }
                // A result still null after the first attempt gets one retry after two seconds.
                if (result == null) {
                    delay(2000L)
                    try {
                        val client2 = viewModel.contentSecurityServiceLazy.value as AliyunContentSecurityClient
                        result = withContext(Dispatchers.IO) {
                            AliyunSecurityCallLambda(
                                client2,
                                "TextModeration",
                                "chat_detection_pro",
                                AliyunContentSecurityClient.gson.toJson(JsonObject().apply {
                                    addProperty("content", str)
                                }),
                            ).invoke()
                        }
                    } catch (e: Exception) {
                        Log.e("QuickNote", "[DocumentQaViewModel] 内容安全检测失败(第二次)", e)
                    }
                }
                if (result == null) {
                    // Drops the question just added, so a failed check leaves the window unchanged
                    // apart from any entry already evicted at the front.
                    if (viewModel.pendingQueue.isNotEmpty()) viewModel.pendingQueue.removeLast()
                    viewModel.sessionData.value = "网络异常"
                    return
                }
                when {
                    result.riskLevel.equals("high", ignoreCase = true) -> {
                        viewModel.reportContentAudit(documentId, result)
                        viewModel.closeHighRiskSession(documentId)
                        viewModel.sessionData.value = "当前内容存在风险对话已经关闭"
                        return
                    }
                    result.riskLevel.equals("medium", ignoreCase = true) -> {
                        // With mediumRiskThreshold 3, the first two medium verdicts in a row only
                        // warn and the third closes the session like a high verdict.
                        viewModel.pendingRequests++
                        if (viewModel.pendingRequests < viewModel.mediumRiskThreshold) {
                            viewModel.sessionData.value = "请注意内容可能包含敏感信息"
                        } else {
                            viewModel.reportContentAudit(documentId, result)
                            viewModel.closeHighRiskSession(documentId)
                            viewModel.sessionData.value = "当前内容存在风险对话已经关闭"
                            return
                        }
                    }
                    else -> {
                        // Any other risk level resets the medium-risk streak.
                        viewModel.pendingRequests = 0
                    }
                }
            }
            // Reached when the window is not yet full or the verdict let the question through.
            val resp = (viewModel.quickNoteApiLazy.value as QuickNoteApiService).askQuestion(documentId, question)
            if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                resp.body()?.data?.let { newItem ->
                    val list = mutableListOf<QaHistoryItem>()
                    list.add(newItem)
                    list.addAll(viewModel.stateData.value.orEmpty())
                    viewModel.stateData.value = list
                    viewModel.auditData.value = newItem.answer
                }
            } else {
                // Prefers the server's message and falls back to a fixed text when there is no
                // body or message.
                viewModel.sessionData.value = resp.body()?.message ?: "提问失败"
            }
        } catch (e: Exception) {
            Log.e("QuickNote", "[DocumentQaViewModel] 提问失败", e)
            viewModel.sessionData.value = "网络错误，请检查网络连接"
        } finally {
            viewModel.riskData.value = false
        }
    }
}
