/*
 * Tracks a server-side file-generation task for a note until it finishes, fails or runs out of
 * attempts. run() queries the status once at the start, then polls every three seconds. Each reply
 * it reads updates the shared ProgressDialog and records the status and progress through
 * DialogHelper. COMPLETED dismisses the dialog and hands off to handleCompleted, which opens the
 * returned file URL or falls back to the note's cached transcription file. FAILED dismisses it and
 * hands off to failTask.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import app.dialog.ProgressDialog
import app.voice.DialogHelper
import app.voice.DownloadTaskInsertion
import app.voice.ExportType
import app.voice.MarkDownloadTaskFailed
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 转写下载任务状态轮询器。
 * 先查询一次初始状态，随后每 3 秒轮询一次，直到任务完成、失败或超时。
 */
class TaskStatusPoller(
    private val activity: RecordingFileResultActivity,
    private val taskId: String,
    private val progressDialog: ProgressDialog,
    private val fileRepository: ExportType,
    private val cacheEnabled: Boolean
) {
    suspend fun run() {
        // With no note id the method returns before any request, leaving the dialog as it is.
        val noteId = activity.noteId ?: return
        val startTime = System.currentTimeMillis()

        // 先查询一次初始状态
        try {
            val resp = activity.apiService.getDownloadTaskStatus(taskId)
            if (resp.isSuccessful
                    && resp.body()?.isSuccess() == true) {
                val st = resp.body()?.data
                if (st != null) {
                    progressDialog.setProgress(st.progress ?: 0,
                        "正在生成文件，请稍候... (${st.progress}%)")
                    DialogHelper.updateDownloadTask(activity, noteId, fileRepository,
                            taskId, st.status, st.progress)
                    // Any status other than COMPLETED or FAILED falls through here, so the code
                    // goes on to the polling loop.
                    when (st.status) {
                        "COMPLETED" -> {
                            progressDialog.dismiss()
                            handleCompleted(noteId, st.fileUrl)
                            return
                        }
                        "FAILED" -> {
                            progressDialog.dismiss()
                            failTask(noteId, st.errorMessage)
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failed first query is only logged; the loop below still runs its full course.
            Log.e("RecordingFileResult", "查询初始任务状态失败", e)
        }

        // 60 polls with a 3000 ms delay each give about 180 seconds of waiting, plus the time the
        // requests take.
        val maxPolls = 60  // 最多等待3分钟
        var pollCount = 0
        var isTimeout = false
        while (pollCount < maxPolls) {
            try {
                // Waiting before each request spaces the first poll three seconds from the initial
                // query; delay is also where coroutine cancellation takes effect.
                delay(3000)
                pollCount++
                // 10秒后首次提醒
                if (!isTimeout &&
                    System.currentTimeMillis() - startTime > 10000) {
                    // isTimeout makes the slow-export notice appear only once. Elapsed time counts
                    // from startTime, so with fast requests it fires on the fourth poll, around 12
                    // seconds in.
                    isTimeout = true
                    withContext(Dispatchers.Main) {
                        ExportSlowNotice(activity, progressDialog).show() }
                }
                val resp = activity.apiService.getDownloadTaskStatus(taskId)
                if (resp.isSuccessful
                        && resp.body()?.isSuccess() == true) {
                    val st = resp.body()?.data
                    if (st != null) {
                        progressDialog.setProgress(st.progress ?: 0,
                            "正在生成文件，请稍候... (${st.progress}%)")
                        DialogHelper.updateDownloadTask(activity, noteId, fileRepository, taskId,
                            st.status, st.progress)
                        // Unknown or in-progress statuses fall through, and the loop keeps
                        // polling.
                        when (st.status) {
                            "COMPLETED" -> {
                                progressDialog.dismiss()
                                handleCompleted(noteId, st.fileUrl)
                                return
                            }
                            "FAILED" -> {
                                progressDialog.dismiss()
                                failTask(noteId, st.errorMessage)
                                return
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that cancelling the coroutine ends the loop instead
                // of being logged and retried.
                if (e is CancellationException) throw e
                Log.e("RecordingFileResult", "轮询任务状态失败", e)
            }
        }
        // Reached only when none of the 60 polls saw COMPLETED or FAILED.
        progressDialog.dismiss()
        Toast.makeText(activity, "生成超时，请稍后重试",
            Toast.LENGTH_SHORT).show()
    }

    private suspend fun handleCompleted(noteId: String, fileUrl: String?) {
        if (!fileUrl.isNullOrBlank()) {
            activity.downloadAndOpenFile(fileUrl, cacheEnabled, fileRepository)
        } else {
            // fileUrl 为空时从缓存获取
            val cacheResp = activity.apiService
                .getDownloadCache(noteId, "transcription")
            // The cache URL is used only if the HTTP call succeeded, the body reports success and
            // hasCache is true. Any failed check yields null and leads to the toast below.
            val cacheUrl = cacheResp.takeIf {
                it.isSuccessful && it.body()?.isSuccess() == true
            }?.body()?.data?.takeIf { it.hasCache }?.fileUrl
            if (!cacheUrl.isNullOrBlank()) {
                activity.downloadAndOpenFile(cacheUrl, cacheEnabled, fileRepository)
            } else {
                Toast.makeText(activity, "文件URL为空",
                    Toast.LENGTH_SHORT).show()
            }
        }
    }

    private suspend fun failTask(noteId: String, errorMessage: String?) {
        // A null error message from the server is replaced with a generic one, which is used both
        // for marking the task failed and for the toast.
        val msg = errorMessage ?: "任务失败"
        // Marking the task failed runs on the IO dispatcher; the toast is shown once it returns.
        withContext(Dispatchers.IO) {
            MarkDownloadTaskFailed(activity, noteId, fileRepository, msg).run() }
        Toast.makeText(activity, "生成失败: $msg",
            Toast.LENGTH_SHORT).show()
    }
}
