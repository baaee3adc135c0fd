/*
 * Tracks a server-side export task until it finishes, then hands the resulting file to the host
 * activity or reports failure or timeout. One status query runs at once, then a delayed loop
 * repeats the same query. Each successful reply updates the dialog, records the task status
 * through the activity, and branches on the status string. The dialog is dismissed on every way
 * out of the polling: completion, failure or timeout.
 */
package app.recording

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import app.voice.ExportType
import app.voice.markDownloadTaskFailed
import app.voice.saveDownloadTaskStatus

import com.solvenia.vv.R
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds the host activity, the dialog to update and dismiss, and the task identity; the activity
 * supplies the API client, the note id and the file download.
 */
class PollDownloadStatus(
    private val activity: RecordingDetailHostActivity,
    private val taskId: String,
    private val dialog: Dialog,
    private val outputType: ExportType,
    private val autoOpen: Boolean
) {

    /**
     * Suspends for the whole wait, so it must run in a coroutine on the main thread's context,
     * since it touches views and shows toasts between network calls.
     */
    suspend fun poll() {
        var pollCount = 0
        // With the 2000 ms delay before each query, 300 iterations give at least 600 seconds of
        // waiting, plus the time the requests take.
        val maxPolls = 300 // 最多轮询10分钟（每2秒一次）

        // ========== 立即查询一次初始状态 ==========
        try {
            // Queries once before any delay, so a task that is already finished ends the call
            // without a 2-second wait.
            val response = activity.quickNoteApi.getDownloadTaskStatus(taskId)
            if (response.isSuccessful) {
                val apiResponse = response.body()
                if (apiResponse?.isSuccess() == true) {
                    val status = apiResponse.data
                    // When the reply fails, is unsuccessful or has no data, nothing here returns,
                    // and control falls through to the polling loop.
                    if (status != null) {
                        // 更新界面
                        try {
                            // findViewById returns null when the dialog layout lacks the id, hence
                            // the safe-call assignments below.
                            val titleTextView = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                            val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_loading)

                            titleTextView?.text = "正在处理"
                            progressBar?.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            Log.e("DownloadOptionsDialog", "更新进度失败", e)
                        }

                        // 在IO线程中保存任务状态
                        withContext(Dispatchers.IO) {
                            // Only this first save passes createdAt; the saves in the loop leave
                            // it out.
                            activity.saveDownloadTaskStatus(
                                noteId = activity.noteId,
                                outputType = outputType,
                                taskId = taskId,
                                status = status.status,
                                progress = status.progress,
                                createdAt = status.createdAt
                            )
                        }

                        // Any other status, for example PENDING, is saved and then left to the
                        // loop, whose first query comes 2 seconds later.
                        if (status.status == "COMPLETED") {
                            dialog.dismiss()
                            val fileUrl = status.fileUrl
                            if (fileUrl != null && fileUrl.isNotBlank()) {
                                activity.downloadAudioFile(fileUrl, autoOpen, outputType)
                            } else {
                                // 尝试通过缓存接口获取
                                val cacheType = if (outputType.ordinal == 1) "transcription" else "summary"
                                // When the task reply has no usable URL, the cached export is
                                // tried instead: ordinal 1 asks for the "transcription" cache and
                                // any other ordinal asks for "summary".
                                val cacheResponse = activity.quickNoteApi.getDownloadCache(activity.noteId, cacheType)
                                if (cacheResponse.isSuccessful && cacheResponse.body()?.isSuccess() == true) {
                                    val cacheData = cacheResponse.body()?.data
                                    // The cached file is used only when hasCache is true and its
                                    // URL is non-blank; otherwise the same "URL empty" toast as a
                                    // failed cache request is shown.
                                    if (cacheData?.hasCache == true && !cacheData.fileUrl.isNullOrBlank()) {
                                        activity.downloadAudioFile(cacheData.fileUrl!!, autoOpen, outputType)
                                    } else {
                                        Toast.makeText(activity, "文件URL为空", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    Toast.makeText(activity, "文件URL为空", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // Returns after completion whether or not a URL was found, so the loop
                            // never starts.
                            return
                        }
                        if (status.status == "FAILED") {
                            dialog.dismiss()
                            // Falls back to a fixed message when the server sends no error text;
                            // that text is both stored and shown.
                            val errorMsg = status.errorMessage ?: "任务失败"
                            // 在IO线程中保存失败状态
                            withContext(Dispatchers.IO) {
                                activity.markDownloadTaskFailed(
                                    noteId = activity.noteId,
                                    outputType = outputType,
                                    errorMessage = errorMsg
                                )
                            }
                            Toast.makeText(activity, "生成失败: $errorMsg", Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in the first query is logged and polling goes on as if the task were
            // still running.
            Log.e("RecordingDetailHost", "查询初始任务状态失败", e)
        }
        // ========== 查询初始状态结束 ==========

        while (pollCount < maxPolls) {
            // The delay comes before the query, so each iteration waits first; the counter rises
            // even when the iteration later hits continue or throws.
            delay(2000) // 每2秒查询一次
            pollCount++

            try {
                val response = activity.quickNoteApi.getDownloadTaskStatus(taskId)

                if (response.isSuccessful) {
                    val apiResponse = response.body()
                    if (apiResponse?.isSuccess() == true) {
                        // A successful reply without data skips the rest of this iteration, and it
                        // still counts toward the 300.
                        val status = apiResponse.data ?: continue

                        // 更新界面
                        try {
                            val titleTextView = dialog.findViewById<TextView>(R.id.tv_dialog_title)
                            val progressBar = dialog.findViewById<ProgressBar>(R.id.progress_loading)

                            titleTextView?.text = "正在处理"
                            progressBar?.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            Log.e("DownloadOptionsDialog", "更新进度失败", e)
                        }

                        // 实时保存任务状态
                        activity.saveDownloadTaskStatus(
                            noteId = activity.noteId,
                            outputType = outputType,
                            taskId = taskId,
                            status = status.status,
                            progress = status.progress
                        )

                        // The when has no else branch, so a status other than the four listed is
                        // saved and polling continues.
                        when (status.status) {
                            "COMPLETED" -> {
                                dialog.dismiss()
                                val fileUrl = status.fileUrl
                                if (fileUrl != null && fileUrl.isNotBlank()) {
                                    activity.downloadAudioFile(fileUrl, autoOpen, outputType)
                                } else {
                                    // 尝试通过缓存接口获取
                                    val cacheType = if (outputType.ordinal == 1) "transcription" else "summary"
                                    val cacheResponse = activity.quickNoteApi.getDownloadCache(activity.noteId, cacheType)
                                    if (cacheResponse.isSuccessful && cacheResponse.body()?.isSuccess() == true) {
                                        val cacheData = cacheResponse.body()?.data
                                        if (cacheData?.hasCache == true && !cacheData.fileUrl.isNullOrBlank()) {
                                            activity.downloadAudioFile(cacheData.fileUrl!!, autoOpen, outputType)
                                        } else {
                                            Toast.makeText(activity, "文件URL为空", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        Toast.makeText(activity, "文件URL为空", Toast.LENGTH_SHORT).show()
                                    }
                                }
                                return
                            }
                            "FAILED" -> {
                                dialog.dismiss()
                                val errorMsg = status.errorMessage ?: "任务失败"
                                // 在IO线程中保存失败状态
                                withContext(Dispatchers.IO) {
                                    activity.markDownloadTaskFailed(
                                        noteId = activity.noteId,
                                        outputType = outputType,
                                        errorMessage = errorMsg
                                    )
                                }
                                Toast.makeText(activity, "生成失败: $errorMsg", Toast.LENGTH_SHORT).show()
                                return
                            }
                            "PROCESSING", "PENDING" -> {
                                // 继续轮询
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Network or parsing errors in one iteration are logged only; the loop keeps going
                // until it reaches maxPolls.
                Log.e("RecordingDetailHost", "轮询任务状态失败", e)
            }
        }

        // 超时
        dialog.dismiss()
        // Reached only after all 300 iterations pass without a COMPLETED or FAILED status.
        Toast.makeText(activity, "生成超时，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
