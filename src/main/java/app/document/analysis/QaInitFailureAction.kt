/*
 * Puts the Q&A screen into a failed state: it cancels the activity's pending job, replaces the
 * whole message list with one assistant notice that the service is unavailable, disables sending
 * and attaching, and shows a toast.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

internal class QaInitFailureAction(
    private val activity: DocumentAnalysisReportActivity
) {
    suspend fun execute() {
        activity.cancelPendingJob()
        activity.callback.submitList(
            listOf(
                QaMessageItem(
                    role = "assistant",
                    content = "当前问答服务异常，请稍后重试",
                    timestamp = System.currentTimeMillis()
                )
            )
        )
        activity.binding.sendButton.isEnabled = false
        activity.binding.attachButton.isEnabled = false
        activity.showToast("问答初始化失败，请稍后重试")
    }
}
