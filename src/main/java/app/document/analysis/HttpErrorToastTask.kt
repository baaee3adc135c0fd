/*
 * Shows a toast on the analysis activity that uses an HTTP status code to explain why a link could
 * not be opened.
 */
package app.document.analysis

import android.widget.Toast

import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/**
 * 按 HTTP 状态码提示链接访问错误。
 */
class HttpErrorToastTask(
    private val statusCode: Int,
    private val activity: DocumentAnalysisActivityNew
) {
    suspend fun run() {
        val msg = when {
            statusCode == 404 -> "链接不存在（404）"
            statusCode == 403 -> "链接禁止访问（403）"
            statusCode == 401 -> "链接需要认证（401）"
            // Any 5xx code, such as 502, gets one shared message with the code appended.
            statusCode in 500..599 -> "服务器错误（$statusCode）"
            else -> "链接不可访问（状态码：$statusCode）"
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
