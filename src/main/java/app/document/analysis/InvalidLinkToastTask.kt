/*
 * Shows a fixed toast on the analysis activity telling the user the link address could not be
 * parsed.
 */
package app.document.analysis

import android.widget.Toast

import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

class InvalidLinkToastTask(private val activity: DocumentAnalysisActivityNew) {
    suspend fun run() {
        Toast.makeText(activity, "无法解析链接地址，请检查链接是否正确", Toast.LENGTH_SHORT).show()
    }
}
