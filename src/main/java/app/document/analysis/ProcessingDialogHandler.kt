/*
 * Serves as the callback for an export-type choice made in a dialog. For the types it handles, it
 * turns the dialog into a non-cancelable processing state and then launches follow-up work on the
 * activity's lifecycle scope. Mode 0 expects a DocumentAnalysisReportActivity and acts only on
 * SUMMARY, through summaryRegenerateCoroutine. Any other mode expects a
 * RecordingDetailHostActivity and passes every type to submitTask. In both cases flag is forwarded
 * unchanged.
 */
package app.document.analysis

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.recording.submitTask
import app.voice.ExportType
import com.solvenia.vv.R
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.launch

/**
 * 处理对话框处理器
 *
 * 功能：处理下载选项对话框的回调
 */

class ProcessingDialogHandler(
    private val activity: AppCompatActivity,
    private val flag: Boolean,
    private val mode: Int
) : Function2<ExportType, Dialog, Unit> {
    /**
     * 执行处理器
     */
    override fun invoke(type: ExportType, dialog: Dialog) {
        // Both branches delegate to onDialogType, which switches on mode itself.
        when (mode) {
            0 -> {
                onDialogType(type, dialog)
            }
            else -> {
                onDialogType(type, dialog)
            }
        }
    }
    
    /**
     * 处理对话框类型
     */
    private fun onDialogType(type: ExportType, dialog: Dialog) {
        when (mode) {
            0 -> {
                if (type == ExportType.SUMMARY) {
                    try {
                        // findViewById returns null when the dialog layout lacks an id, so each
                        // view is null-checked, and any exception is only logged so the work still
                        // starts.
                        val tvTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_loading)
                        if (tvTitle != null) {
                            tvTitle.setText("正在处理")
                        }
                        if (progressBar != null) {
                            progressBar.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        Log.e("DownloadOptionsDialog", "更新进度失败", e)
                    }
                    // Blocking cancel keeps the user from dismissing the dialog while the
                    // coroutine that receives it is still running.
                    dialog.setCancelable(false)
                    // This cast throws ClassCastException if mode 0 is used with any other
                    // activity type.
                    val reportActivity = activity as DocumentAnalysisReportActivity
                    val scope = reportActivity.lifecycleScope
                    // Work launched on lifecycleScope is cancelled when the activity is destroyed.
                    scope.launch {
                        summaryRegenerateCoroutine(reportActivity, flag, dialog)
                    }
                }
            }
            else -> {
                // Only SUMMARY and TRANSCRIPTION get the processing title, spinner and
                // non-cancelable state; other types go straight to submitTask with the dialog
                // unchanged.
                if (type == ExportType.SUMMARY || type == ExportType.TRANSCRIPTION) {
                    try {
                        val tvTitle = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_loading)
                        if (tvTitle != null) {
                            tvTitle.setText("正在处理")
                        }
                        if (progressBar != null) {
                            progressBar.visibility = View.VISIBLE
                        }
                    } catch (e: Exception) {
                        Log.e("DownloadOptionsDialog", "更新进度失败", e)
                    }
                    dialog.setCancelable(false)
                }
                // This cast throws ClassCastException if a non-zero mode is used with a different
                // activity.
                val recordingActivity = activity as RecordingDetailHostActivity
                val scope = recordingActivity.lifecycleScope
                scope.launch {
                    submitTask(type, recordingActivity, dialog, flag)
                }
            }
        }
    }
}
