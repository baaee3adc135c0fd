/*
 * Cancels the report activity's pending job, and replaces the chat list with one assistant error
 * message only when success is false. In every case it disables the question input and send button
 * and shows an initialization-failure toast.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

internal class QaInitErrorLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val success: Boolean
) {
    fun run() {
        activity.cancelPendingJob()
        if (!success) {
            activity.callback.submitList(
                listOf(
                    QaMessageItem(
                        role = "assistant",
                        content = "当前问答服务异常，请稍后重试",
                        timestamp = System.currentTimeMillis()
                    )
                )
            )
        }
        activity.binding.questionInput.isEnabled = false
        activity.binding.sendButton.isEnabled = false
        activity.showToast("问答初始化失败，请稍后重试")
    }
}
