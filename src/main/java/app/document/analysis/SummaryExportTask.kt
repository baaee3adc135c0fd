package app.document.analysis

import android.app.Dialog
import android.widget.Toast
import app.voice.DialogHelper
import app.voice.ExportType
import app.voice.MarkDownloadTaskFailed
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Report: polls the server's summary export task every 2 s (at most 300 times) until it is
 * COMPLETED or FAILED, keeps the local task record in step, then downloads and opens the file; the
 * dialog is dismissed on every outcome (as PollDownloadStatus does for recordings).
 */
class SummaryExportTask(
    private val activity: DocumentAnalysisReportActivity,
    private val taskId: String,
    private val dialog: Dialog,
    private val type: ExportType,
    private val autoOpen: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val noteId = activity.documentId ?: return dialog.dismiss()
        for (poll in 0 until 300) {
            if (poll > 0) delay(2000)
            val status = try {
                activity.apiService.getDownloadTaskStatus(taskId).body()?.takeIf { it.isSuccess() }?.data
            } catch (e: Exception) {
                null
            } ?: continue
            withContext(Dispatchers.IO) {
                DialogHelper.updateDownloadTask(activity, noteId, type, taskId, status.status, status.progress)
            }
            if (status.status == "COMPLETED") {
                dialog.dismiss()
                val url = status.fileUrl?.takeIf { it.isNotBlank() }
                    ?: try {
                        activity.apiService.getDownloadCache(noteId, "summary").body()?.data?.fileUrl
                    } catch (e: Exception) {
                        null
                    }
                if (url.isNullOrBlank()) Toast.makeText(activity, "文件URL为空", Toast.LENGTH_SHORT).show()
                else activity.downloadAndOpen(url, autoOpen, type)
                return
            }
            if (status.status == "FAILED") {
                dialog.dismiss()
                val errorMsg = status.errorMessage ?: "任务失败"
                withContext(Dispatchers.IO) { MarkDownloadTaskFailed(activity, noteId, type, errorMsg).run() }
                Toast.makeText(activity, "生成失败: $errorMsg", Toast.LENGTH_SHORT).show()
                return
            }
        }
        dialog.dismiss()
        Toast.makeText(activity, "生成超时，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
