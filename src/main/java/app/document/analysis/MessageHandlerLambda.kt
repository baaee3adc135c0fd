/*
 * Handles a string message according to kind: kind 0 sets the activity's page-count text, and any
 * other kind shows the message as a short toast.
 */
package app.document.analysis

import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/**
 * Function1<String, Unit> 接口的匿名实现
 */
class MessageHandlerLambda(val activity: DocumentAnalysisActivityNew, val kind: Int) : Function1<String, Unit> {
    override fun invoke(message: String) {
        when (kind) {
            0 -> activity.setPageCountText(message)
            else -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
