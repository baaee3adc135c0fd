/*
 * Applies a finished QA session setup to the report activity. It cancels the pending job, applies
 * the response's session info, and then sets the input state and the message list from the
 * outcome.
 */
package app.document.analysis

import com.solvenia.vv.data.model.QaSessionInitResponse
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlin.jvm.internal.Ref

/**
 * 会话初始化完成后更新问答区：
 * 未出错且会话未过期时启用输入，非 silent 时显示欢迎语；
 * 否则禁用输入，非 silent 时清空列表。
 */
class SessionInitReportLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val response: QaSessionInitResponse,
    private val errorFlag: Ref.BooleanRef,
    private val silent: Boolean
) {

    fun invoke() {
        activity.cancelPendingJob()

        activity.applySessionInfo(response)

        // errorFlag is a shared Ref, so its value when invoke runs counts, not its value at
        // construction.
        if (errorFlag.element || response.expired) {
            activity.binding.etQuestion.isEnabled = false
            activity.binding.btnSend.isEnabled = false
            if (!silent) {
                activity.callback.submitList(emptyList())
            }
        } else {
            activity.binding.etQuestion.isEnabled = true
            activity.binding.btnSend.isEnabled = true
            // A silent call changes only the input state and keeps the current list; otherwise a
            // single greeting stamped with the current time replaces the list.
            if (!silent) {
                val messages = listOf(
                    QaMessageItem(
                        role = "assistant",
                        content = "我已经分析完这份文档，有什么问题可以问我。",
                        timestamp = System.currentTimeMillis()
                    )
                )
                activity.callback.submitList(messages)
            }
        }
    }

}
