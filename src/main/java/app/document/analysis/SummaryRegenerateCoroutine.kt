/*
 * Regenerates a document's summary export. It deletes the cached summary file on the IO
 * dispatcher, asks the API to generate a "summary" download task, records that task and hands it
 * to launchSummary. An empty body, an unsuccessful response and an exception all dismiss the
 * dialog and show the same retry toast.
 */
package app.document.analysis

import android.app.Dialog
import android.util.Log
import android.widget.Toast
import app.voice.ExportType
import app.voice.CacheFileDeleter
import app.voice.DialogHelper
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun summaryRegenerateCoroutine(activity: DocumentAnalysisReportActivity, regenerate: Boolean, dialog: Dialog) {
        // Without a document id the coroutine returns at once and leaves the dialog open.
        val docId = activity.documentId ?: return
        // 删除本地缓存文件
        withContext(Dispatchers.IO) {
            CacheFileDeleter(activity, docId, ExportType.SUMMARY).delete()
        }
        // 调用生成摘要接口
        try {
            val response = activity.apiService.generateDownloadFile(docId, "summary")
            // The request counts as successful only when both the HTTP status and the body report
            // success; a null body counts as failure.
            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                val taskData = response.body()?.data
                if (taskData != null) {
                    val taskId = taskData.taskId
                    val status = taskData.status
                    DialogHelper.updateDownloadTask(activity, docId, ExportType.SUMMARY, taskId, status)
                    // On this path the dialog is passed on to launchSummary instead of being
                    // dismissed here.
                    activity.launchSummary(taskData.taskId!!, regenerate, ExportType.SUMMARY, dialog)
                } else {
                    dialog.dismiss()
                    Toast.makeText(activity, "重新生成失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            } else {
                dialog.dismiss()
                Toast.makeText(activity, "重新生成失败，请稍后重试", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("DocumentAnalysisReport", "重新生成失败", e)
            dialog.dismiss()
            Toast.makeText(activity, "重新生成失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
