/*
 * Shows a short toast telling the user the server could not be reached and to check the network.
 */
package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

class ServerUnreachableToast(val activity: DocumentAnalysisActivityNew) {
    fun show() {
        Toast.makeText(activity, "无法连接到服务器，请检查网络", Toast.LENGTH_SHORT).show()
    }
}
