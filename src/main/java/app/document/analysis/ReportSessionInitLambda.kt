/*
 * Applies a Q&A session-init response to DocumentAnalysisReportActivity after cancelling its
 * pending job. The question input and send button are enabled only while the session has not
 * expired.
 */
package app.document.analysis

import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

internal class ReportSessionInitLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val response: QaSessionInitResponse,
    private val silent: Boolean
) {
    fun run() {
        activity.cancelPendingJob()
        activity.applySessionInfo(response)

        if (!response.expired) {
            activity.binding.questionInput.isEnabled = true
            activity.binding.sendButton.isEnabled = true
            // When silent is false, a live session replaces the chat list with a single assistant
            // greeting.
            if (!silent) {
                activity.callback.submitList(
                    listOf(
                        QaMessageItem(
                            role = "assistant",
                            content = "我已经分析完这份文档，有什么问题可以问我。",
                            timestamp = System.currentTimeMillis()
                        )
                    )
                )
            }
        } else {
            activity.binding.questionInput.isEnabled = false
            activity.binding.sendButton.isEnabled = false
            // An expired session clears the chat list unless silent is set, so a silent refresh
            // keeps the messages already shown.
            if (!silent) {
                activity.callback.submitList(emptyList())
            }
        }
    }
}
