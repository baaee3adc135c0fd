/*
 * Uploads the file picked in RecordingFileActivity as a multipart audio part, along with its path,
 * the scenario and two user ids. On a successful reply it saves the local path and opens
 * RecordingFileProgressActivity. The dialog passed in is dismissed on every exit: unreadable file,
 * reply received, or exception. Failures show a message and leave the user on the current screen.
 */
package app.recording

import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AlertDialog
import app.voice.AuthTokenStore
import com.solvenia.vv.ui.voice.RecordingFileActivity
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/** Uploads the chosen recording file of RecordingFileActivity and opens the progress screen on success. */
class RecordingFileUploadTask(
    private val activity: RecordingFileActivity,
    private val dialog: AlertDialog
) {
    suspend fun run() {
        try {
            // fileUri and scenario must be set before run is called; if either is null, the
            // exception is caught below and shown as an upload failure.
            val uri = activity.fileUri!!
            val file = RecordingFileActivity.getLocalFile(activity, uri)
            if (file == null) {
                dialog.dismiss()
                activity.showMessage("无法读取文件")
                return
            }

            val mediaType = "audio/*".toMediaTypeOrNull()
            val fileBody = file.asRequestBody(mediaType)
            val part = MultipartBody.Part.createFormData("file", file.getName(), fileBody)

            // One user id comes from the quota manager and the other from the stored auth tokens.
            val userId = activity.quotaManager.getUserId()
            val userId2 = AuthTokenStore.getInstance(activity).getUserId()
            val filePath = activity.getFilePath(uri)

            val response = activity.apiService.uploadRecordingFile(
                part,
                filePath,
                activity.scenario!!,
                userId,
                userId2
            )
            dialog.dismiss()

            val body = response.body()
            // Success needs an HTTP 2xx code, a non-null body and body.isSuccess(); any other case
            // falls through to the error message below.
            if (response.isSuccessful && body != null && body.isSuccess()) {
                val result = body.data
                val oss = file.getAbsolutePath()
                val noteId = result?.noteId
                if (noteId != null && result != null) {
                    // The path is saved on the IO dispatcher only when the reply carries a noteId,
                    // and saving finishes before the next screen opens.
                    withContext(Dispatchers.IO) { LocalPathSaveTask(activity, oss, result).run() }
                }

                val recId = result?.id?.toString()
                val intent = Intent(activity, RecordingFileProgressActivity::class.java).apply {
                    putExtra("note_id", result?.noteId)
                    putExtra("recording_file_id", recId)
                    putExtra("transcription_scenario", activity.scenario)
                }
                activity.startActivity(intent)
                activity.finish()
                return
            }

            // If the body or its message is null, a fixed message is shown instead.
            val msg = body?.message ?: "上传失败"
            Log.e("RecordingFile", "[上传失败] $msg")
            val code = RecordingFileActivity.errorCode
            activity.showMessage(msg)
        } catch (e: Exception) {
            dialog.dismiss()
            Log.e("RecordingFile", "[上传异常]", e)
            val code2 = RecordingFileActivity.errorCode
            activity.showMessage("上传失败: ${e.message}")
        }
    }
}
