/*
 * Turns an upload or link-check exception into a short Toast message.
 */
package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew
import kotlinx.coroutines.CoroutineScope

class ShowUploadErrorLambda(
    private val activity: DocumentAnalysisActivityNew,
    private val error: Exception
): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Branches are tested in order with case-sensitive contains, so a message holding both
        // "timeout" and "network" shows the timeout text, and a null message gets the generic
        // text.
        val errorMessage = when {
            error.message?.contains("timeout") == true -> "链接验证超时"
            error.message?.contains("network") == true -> "网络连接失败，请检查网络"
            error.message?.contains("unreachable") == true -> "网络不可达，请检查网络"
            else -> "链接验证失败: ${error.message ?: "未知错误"}"
        }
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
    }
}
