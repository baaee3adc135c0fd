/*
 * Runs when the progress dialog is dismissed. It clears the shared showing flag and stops the
 * activity's countdown, first through the activity's handler and, if that throws, through a
 * main-looper Handler.
 */
package app.document.analysis

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import kotlin.jvm.internal.Ref

class ProgressDismissListener(
    private val dialogShowing: Ref.BooleanRef,
    private val activity: DocumentAnalysisProgressActivity,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        dialogShowing.element = false
        try {
            activity.countdownRunnable?.let { runnable ->
                try {
                    activity.handler.removeCallbacks(runnable)
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).removeCallbacks(runnable)
                }
            }
        } catch (e: Exception) {
            Log.e("DocumentAnalysisProgress", "[进度页面] 清理倒计时失败", e)
        }
        // Reset even when removal failed, so the countdown counts as stopped from here on.
        activity.countdownRunnable = null
        activity.isCountdownActive = false
    }
}
