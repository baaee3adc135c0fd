/*
 * Submits a server-side generation task for a note's summary or transcription export and passes
 * the returned task id to the activity to wait on. A summary first runs
 * RecordingDetailUpgradeCheck's check behind a progress dialog. Both modes delete the cached
 * export file on the IO dispatcher first, and other modes return at once.
 */
package app.recording

import android.app.Dialog
import android.widget.Toast
import app.voice.CacheFileDeleter
import app.voice.ExportType
import app.voice.DialogHelper
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitTask(mode: ExportType, activity: RecordingDetailHostActivity, dialog: Dialog, refresh: Boolean) {

        val noteId = activity.noteId

        if (mode == ExportType.SUMMARY) {
            val access = DialogHelper.showProgressAndRun(activity, "正在验证权限...", RecordingDetailUpgradeCheck(activity)::check)
            // A denied check closes the caller's dialog and submits nothing, so the cached file is
            // kept.
            if (!access) { dialog.dismiss(); return }
            withContext(Dispatchers.IO) { CacheFileDeleter(activity, noteId, ExportType.SUMMARY).delete() }
        } else if (mode == ExportType.TRANSCRIPTION) {
            withContext(Dispatchers.IO) { CacheFileDeleter(activity, noteId, ExportType.TRANSCRIPTION).delete() }
        } else return

        try {
            val type = if (mode == ExportType.SUMMARY) "summary" else "transcription"
            val resp = activity.quickNoteApi.generateDownloadFile(noteId, type)
            if (!resp.isSuccessful) throw IllegalStateException("服务器返回错误")

            val body = resp.body() ?: throw IllegalStateException("服务器返回为空")
            if (!body.isSuccess()) throw IllegalStateException("服务器返回失败")

            val task = body.data ?: throw IllegalStateException("未获取到任务信息")

            // The task is recorded before the activity polls it.
            DialogHelper.updateDownloadTask(activity, noteId, mode, task.taskId, task.status)
            activity.waitForGenerationTask(task.taskId!!, refresh, mode, dialog)
        } catch (e: Exception) {
            // Every failure after the cache delete, including a null task id hitting the !!,
            // dismisses the dialog and shows the message in a short toast.
            dialog.dismiss()
            Toast.makeText(activity, "提交失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
