/*
 * Runs one tick of a countdown shown on a dialog button, then posts the runnable stored in
 * activity.pendingCountdown again after one second. The running flag and the remaining-seconds
 * counter are shared Ref cells that other code can change. When the count reaches zero, it clears
 * the pending task and the flag, then dismisses the dialog and refreshes on the UI thread.
 */
package app.document.analysis

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import kotlin.jvm.internal.Ref

class CountdownTask(
    val activity: DocumentAnalysisProgressActivity,
    val running: Ref.BooleanRef,
    val remainingSeconds: Ref.IntRef,
    val button: MaterialButton,
    val dialog: AlertDialog,
    val title: String,
    val subtitle: String
) : Runnable {
    override fun run() {
        val pendingResult = activity.pendingCountdown
        // If the flag is cleared or pendingCountdown is null, the tick does nothing and posts
        // nothing, so either one stops the loop.
        if (running.element && pendingResult != null) {
            try {
                // Starting at 3, three ticks show 2, 1 and 0 seconds. The fourth tick, one second
                // later, takes the else branch and dismisses.
                if (remainingSeconds.element > 0) {
                    remainingSeconds.element--
                    button.text = "使用检测到的类型(${remainingSeconds.element}秒)"
                    activity.handler.postDelayed(pendingResult, 1000L)
                } else if (running.element) {
                    // Clearing these before posting the dismiss makes any tick that is already
                    // queued a no-op.
                    activity.pendingCountdown = null
                    running.element = false
                    activity.runOnUiThread(DismissAndRefreshRunnable(dialog, activity, title, subtitle))
                }
            } catch (e: Exception) {
                Log.e("DocumentAnalysisProgress", "[进度页面] 倒计时任务异常", e)
                activity.pendingCountdown = null
            }
        }
    }
}
