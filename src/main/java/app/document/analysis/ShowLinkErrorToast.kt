/*
 * Shows a short toast reporting a failed link check with the exception's message, or "未知错误" when
 * the message is null.
 */
package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

class ShowLinkErrorToast(val activity: DocumentAnalysisActivityNew, val exception: Exception) {
    fun show() {
        Toast.makeText(activity, "链接验证失败: ${exception.message ?: "未知错误"}", Toast.LENGTH_SHORT).show()
    }
}
