/*
 * Picks how to deliver the full transcript for the activity's noteId, based on the stored note's
 * sync status, the local record's completion flag and transcription JSON, and the activity's
 * syncStatus. The task either submits a generation request behind a progress dialog, exports a
 * Word file, or reports that there is nothing to download. Errors end in a log entry and a toast.
 */
package app.recording

import android.util.Log
import android.widget.Toast
import app.dialog.ProgressDialog
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 下载完整转录文件任务
 * 
 * 根据当前笔记的同步状态和转录完成度，决定是提交生成任务还是下载已有文件。
 * 
 * @property activity RecordingFileResultActivity 实例
 * @property force 传给下载与导出方法的标志
 */
internal class ResultDownloadTask(
    private val activity: RecordingFileResultActivity,
    private val force: Boolean
) {
    suspend fun run() {
        try {
            // If noteId is null, the task stops with a toast before any database work.
            val noteId = activity.noteId ?: run {
                Toast.makeText(activity, "笔记ID为空", Toast.LENGTH_SHORT).show()
                return
            }

            // 获取本地数据
            val note = withContext(Dispatchers.IO) {
                // Both reads run on IO and either one may be null. The first is used only for
                // transcriptionSyncStatus. The second supplies the completion flag and the JSON.
                LoadNoteByIdLambda(activity, noteId).invoke()
            }
            val localNote = withContext(Dispatchers.IO) {
                loadNote(activity, noteId)
            }

            val isSynced = note?.transcriptionSyncStatus == "已同步"
            val isTranscriptionComplete = localNote?.isTranscriptionComplete == true
            // A blank string or the literal "[]" counts as no content. A null local note also
            // makes this false.
            val hasContentToDownload = localNote?.transcriptionJson?.isNotBlank() == true && localNote?.transcriptionJson != "[]"

            // Only the exact string FAILED counts as failed. Null or any other value does not.
            val isFailed = activity.syncStatus == "FAILED"

            // 未失败且转录未完成时，提交生成任务并显示进度
            if (!isFailed && !isTranscriptionComplete) {
                val progressDialog = ProgressDialog(activity)
                progressDialog.show()
                progressDialog.setProgress(0, "正在提交生成任务...")
                try {
                    activity.downloadRemoteTranscript(noteId, force)
                } finally {
                    // The dialog is dismissed even if the request throws. The exception then goes
                    // on to the outer catch.
                    progressDialog.dismiss()
                }
                return
            }
            if (!isSynced && hasContentToDownload) {
                activity.exportWord(noteId, force)
                return
            }
            if (isSynced && !isTranscriptionComplete) {
                activity.downloadRemoteTranscript(noteId, force)
                return
            }
            if (isSynced && isTranscriptionComplete) {
                activity.exportWord(noteId, force)
                return
            }
            // This is reached when no branch matched, for example when the status is FAILED, the
            // note is not synced and there is no content.
            Toast.makeText(activity, "无转录数据可下载", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e("RecordingFileResult", "下载完整转录失败", e)
            Toast.makeText(activity, "下载失败: " + e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
