package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/** 输入提示：非法URL */
class InvalidUrlToast(private val activity: DocumentAnalysisActivityNew) {
    fun show() {
        // Shows the message only; no URL is checked here.
        Toast.makeText(activity, "请输入以http://或https://开头的链接", Toast.LENGTH_SHORT).show()
    }
}
