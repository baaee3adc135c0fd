/*
 * Shows a "preparing" placeholder in the report chat. If the message list is empty, it seeds one
 * assistant message, then cycles the status text's trailing dots every 500 ms while the scope is
 * active.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PreparingDotsLoop(val activity: DocumentAnalysisReportActivity) {
    suspend fun run(scope: CoroutineScope) {
        var dotCount = 0
        if (activity.callback.currentList.toList().isEmpty()) {
            activity.callback.submitList(
                listOf(
                    ChatMessage(
                        "assistant",
                        "准备中请稍等...",
                        System.currentTimeMillis()
                    )
                )
            )
        }
        // The loop ends only when the scope is cancelled. delay() also throws
        // CancellationException at that point.
        while (scope.isActive) {
            dotCount++
            activity.callback.updateStatusText("准备中请稍等" + ".".repeat(dotCount))
            // Starting from 0, the text shows one, two and three dots, then the count wraps to 0
            // and repeats, so each cycle takes 1.5 s.
            dotCount %= 3
            delay(500)
        }
    }
}
