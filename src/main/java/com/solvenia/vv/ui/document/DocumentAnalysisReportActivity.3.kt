package com.solvenia.vv.ui.document

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.document.analysis.QaMessageAdapter
import app.document.analysis.ActivityLazyBuilder
import app.document.analysis.ReportActionLambda
import app.voice.ExportType
import voice.completeDownloadTask
import voice.getExportFilePath
import voice.markDownloadTaskFailed
import voice.queryDownloadTask
import voice.saveDownloadTask
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.local.entity.QaSessionInfoEntity
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.databinding.ActivityDocumentAnalysisReportBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class DocumentAnalysisReportActivity : AppCompatActivity() {

    private var containerLayout: LinearLayout? = null
    private lateinit var binding: ActivityDocumentAnalysisReportBinding
    private lateinit var apiService: QuickNoteApiService
    private var qaSessionInfo: QaSessionInfoEntity? = null
    private var job: Job? = null
    private var documentId: String? = null
    private var todo: TodoEntity? = null
    private val primaryBuilder by lazy(ActivityLazyBuilder(this, 7))
    private val qaMessageAdapter = QaMessageAdapter(this)
    private val reportAction by lazy(ReportActionLambda(this))
    private val secondaryBuilder by lazy(ActivityLazyBuilder(this, 3))
    private var items: List<Any?> = emptyList()

    // Opens the summary document: uses the local file if present, otherwise the server cache,
    // an existing download task or a newly generated one.
    private suspend fun downloadAndOpenSummary(open: Boolean, dialog: Dialog) {
        // Any exception from the steps below ends here, so the dialog is always dismissed and the
        // error is shown as a toast.
        try {
            val id = documentId ?: return
            val summaryFile = File(getExportFilePath(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY))
            // An existing local export skips every network call.
            if (summaryFile.exists()) {
                dialog.dismiss()
                Toast.makeText(this@DocumentAnalysisReportActivity, "正在加载本地文件", Toast.LENGTH_SHORT).show()
                shareOrOpenFile(summaryFile, open)
                return
            }
            fetchDownloadTaskStatus(id, ExportType.SUMMARY)
            val summaryCacheResp = apiService.getDownloadCache(id, "summary")
            // Both the HTTP status and the body's own success flag must pass. Otherwise, or when
            // the URL is blank, the steps fall through to the local task record.
            if (summaryCacheResp.isSuccessful && summaryCacheResp.body()?.isSuccess() == true) {
                val cache = summaryCacheResp.body()?.data
                if (cache?.hasCache == true && !cache.fileUrl.isNullOrBlank()) {
                    dialog.dismiss()
                    downloadAndOpen(cache.fileUrl!!, open, ExportType.SUMMARY)
                    return
                }
            }
            // The download task record is read off the main thread.
            val summaryTask = withContext(Dispatchers.IO) {
                queryDownloadTask(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY)
            }
            // A task recorded as COMPLETED goes to startAnalysis rather than downloading here.
            if (summaryTask != null && summaryTask.status == "COMPLETED") {
                dialog.dismiss()
                startAnalysis(open)
                return
            }
            // A task still pending locally is checked once with the server first, so a task that
            // has since finished or failed is not polled again.
            if (summaryTask != null && (summaryTask.status == "PENDING" || summaryTask.status == "PROCESSING")) {
                val taskId = summaryTask.taskId
                // A pending task without an id cannot be polled, so the flow stops.
                if (taskId == null) {
                    dialog.dismiss()
                    Toast.makeText(this@DocumentAnalysisReportActivity, "任务状态异常，请重试", Toast.LENGTH_SHORT).show()
                    return
                }
                // A failed re-check is only logged. The flow then polls as if still pending
                // instead of reaching the outer catch.
                try {
                    val resp = apiService.getDownloadTaskStatus(taskId)
                    if (resp.isSuccessful && resp.body()?.isSuccess() == true) {
                        val status = resp.body()?.data
                        if (status != null) {
                            if (status.status == "COMPLETED") {
                                val fileUrl = status.fileUrl
                                withContext(Dispatchers.IO) {
                                    // Stores the URL reported by the server along with the
                                    // completed state.
                                    completeDownloadTask(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, fileUrl = fileUrl)
                                }
                                dialog.dismiss()
                                startAnalysis(open)
                                return
                            }
                            if (status.status == "FAILED") {
                                // This fallback text is stored when the server gives no error
                                // message.
                                val errMsg = status.errorMessage ?: "任务失败"
                                withContext(Dispatchers.IO) {
                                    markDownloadTaskFailed(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, errMsg)
                                }
                                dialog.dismiss()
                                Toast.makeText(this@DocumentAnalysisReportActivity, "生成失败: ${status.errorMessage}", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("DocumentAnalysisReport", "二次确认任务状态失败", e)
                }
                // The dialog is handed over to launchSummary rather than dismissed here.
                launchSummary(taskId, open, ExportType.SUMMARY, dialog)
                return
            }
            // Reached when there is no local task, or it is in any state other than COMPLETED,
            // PENDING or PROCESSING, so a new file is requested.
            val generateResp = apiService.generateDownloadFile(id, "summary")
            if (generateResp.isSuccessful && generateResp.body()?.isSuccess() == true) {
                val task = generateResp.body()?.data
                if (task != null) {
                    saveDownloadTask(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY, task.taskId, task.status)
                    // The server may report the task finished right away, so no polling is needed.
                    if (task.status == "COMPLETED") {
                        withContext(Dispatchers.IO) {
                            completeDownloadTask(this@DocumentAnalysisReportActivity, id, ExportType.SUMMARY)
                        }
                        dialog.dismiss()
                        startAnalysis(open)
                    } else if (task.status == "FAILED") {
                        dialog.dismiss()
                        Toast.makeText(this@DocumentAnalysisReportActivity, "生成失败，请重试", Toast.LENGTH_SHORT).show()
                    } else {
                        launchSummary(task.taskId, open, ExportType.SUMMARY, dialog)
                    }
                } else {
                    dialog.dismiss()
                    Toast.makeText(this@DocumentAnalysisReportActivity, "生成任务失败", Toast.LENGTH_SHORT).show()
                }
            } else {
                dialog.dismiss()
                Toast.makeText(this@DocumentAnalysisReportActivity, "生成任务失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            android.util.Log.e("DocumentAnalysisReport", "智能总结下载失败", e)
            dialog.dismiss()
            Toast.makeText(this@DocumentAnalysisReportActivity, "下载失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

}
