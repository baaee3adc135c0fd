/*
 * Handles a failed Q&A start the same way as QaInitFailureAction, except that the message list is
 * replaced with the service-unavailable notice only when showMessage is false. When showMessage is
 * true, the existing rows stay, while the buttons are disabled and the toast is shown either way.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

internal class QaInitFailureWithMessageAction(
    private val activity: DocumentAnalysisReportActivity,
    private val showMessage: Boolean
) {
    suspend fun execute() {
        activity.cancelPendingJob()
        if (!showMessage) {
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
        activity.binding.sendButton.isEnabled = false
        activity.binding.attachButton.isEnabled = false
        activity.showToast("问答初始化失败，请稍后重试")
    }
}
