/*
 * Acts as the callback for an export-options dialog: given the chosen action and its dialog, it
 * either passes a summary request to the server-side handler or starts a local download coroutine.
 * The server handler is used only when useServerFirst is true and the action is SUMMARY. Every
 * other case, including SUMMARY with the flag off, runs DownloadOptionCoroutine in the activity's
 * lifecycle scope with useServerFirst2 and the note. For SUMMARY, the dialog first switches to a
 * progress state.
 */
package app.document.analysis

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.dialog.ResultAction
import com.solvenia.vv.R
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.launch

/**
 * 导出选项回调
 */
class DownloadOptionsCallback(
    private val useServerFirst: Boolean,
    private val serverSummaryHandler: (ResultAction, Dialog) -> Unit,
    private val activity: DocumentAnalysisReportActivity,
    private val useServerFirst2: Boolean,
    private val note: NoteEntity
) : (ResultAction, Dialog) -> Unit {

    override fun invoke(selectedType: ResultAction, dialog: Dialog) {
        if (useServerFirst && selectedType == ResultAction.SUMMARY) {
            // 服务端优先模式：交给服务端摘要处理
            serverSummaryHandler(selectedType, dialog)
        } else {
            when (selectedType) {
                ResultAction.SUMMARY -> {
                    // 在原对话框中显示处理进度
                    try {
                        // Safe calls skip either view if it is not found; any other failure is
                        // only logged, so the download still launches.
                        val titleView = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                        val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_loading)
                        titleView?.text = "正在处理"
                        progressBar?.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        Log.e("DownloadOptionsDialog", "更新进度失败", e)
                    }
                    // Blocks dismissal with back or outside taps while the summary is processed.
                    dialog.setCancelable(false)
                }
                else -> {}
            }

            activity.lifecycleScope.launch {
                DownloadOptionCoroutine(selectedType, activity, useServerFirst2, dialog, note).run()
            }
        }
    }
}
