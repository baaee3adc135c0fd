package app.voice

import android.content.Context

/** Records the state of an export task of [noteId] reported by the server (download_tasks). */
suspend fun Context.saveDownloadTaskStatus(noteId: String, outputType: ExportType, taskId: String?, status: String?, progress: Int?, createdAt: String? = null) =
    DialogHelper.updateDownloadTask(this, noteId, outputType, taskId, status, progress)

suspend fun Context.markDownloadTaskFailed(noteId: String, outputType: ExportType, errorMessage: String) =
    MarkDownloadTaskFailed(this, noteId, outputType, errorMessage).run()
