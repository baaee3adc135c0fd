/*
 * Maps an HTTP status code to a toast message on the analysis activity; 404, 403 and 401 are
 * checked before the 5xx range, and any other code is shown as it is.
 */
package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/** HTTP 错误提示 */
class HttpErrorToast(private val statusCode: Int, private val activity: DocumentAnalysisActivityNew) {
    fun show() {
        val msg = when {
            statusCode == 404 -> "链接不存在（404）"
            statusCode == 403 -> "链接禁止访问（403）"
            statusCode == 401 -> "链接需要认证（401）"
            statusCode in 500..599 -> "服务器错误（${statusCode}）"
            else -> "链接不可访问（状态码：${statusCode}）"
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }
}
