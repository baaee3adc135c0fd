/*
 * Finishes the high-risk prompt by opening the result page on the main thread, then closing the
 * dialog and clearing the activity's reference to it. If anything throws, it logs the error,
 * re-enables the button, restores its label and hides the progress bar, and still closes and
 * clears the dialog.
 */
package app.recording

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 高风险提示后的处理：跳转结果页并关闭弹窗，出错时恢复按钮状态
suspend fun handleRiskPostProcess(
    activity: VoiceRecordLiveActivity,
    dialog: AlertDialog,
    button: MaterialButton,
    progressBar: ProgressBar?
) {
    try {
        // 在主线程跳转结果页
        withContext(Dispatchers.Main) { activity.navigateToResultPage() }

        if (dialog.isShowing) {
            dialog.dismiss()
        }

        activity.riskDetectionDialog = null
    } catch (e: Exception) {
        Log.e("VoiceRecordLiveActivity", "高风险后处理异常", e)
        button.isEnabled = true
        button.text = "好的"
        progressBar?.visibility = View.GONE

        if (dialog.isShowing) {
            dialog.dismiss()
        }

        activity.riskDetectionDialog = null
    }
}
