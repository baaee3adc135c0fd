/*
 * Animates the last assistant message with thinking dots until the coroutine is cancelled.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ThinkingDotsLambda (
    private val activity: DocumentAnalysisReportActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dots = listOf(".", "..", "...")
        var dotIndex = 0
        while (scope.isActive) {
            val dotText = dots[dotIndex]
            activity.callback.replaceLastAssistantMessage("思考中${dotText}")
            // The index cycles 0, 1, 2, 0, so the text grows from one to three dots and repeats
            // every 500 ms.
            dotIndex = (dotIndex + 1) % 3
            delay(500) // 500ms间隔
        }
    }
}
