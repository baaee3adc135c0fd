/*
 * Drives the first stage of processing a picked recording file: it reads the file from the URI,
 * uploads it to OSS, registers it with the server, saves the local path, then hands off to
 * transcription. Each failure logs, shows an error through the activity and stops, so later steps
 * run only after the earlier ones succeed. Network and file work runs on the IO dispatcher, while
 * results are written back into activity fields such as localRecordId and fileId.
 */
package app.recording

import android.net.Uri
import android.util.Log
import app.voice.AuthTokenStore
import app.voice.OssUploadTask
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.util.UUID

internal class UploadRecordingLambda(
    private val activity: RecordingFileProgressActivity,
    private val uri: Uri,
) {
    suspend fun run() {
        try {
            val file = activity.getFileFromUri(uri)
            if (file == null) {
                Log.e("RecordingFileProgress", "[进度页面] 无法读取文件: uri=$uri")
                activity.showError("无法读取文件")
                return
            }

            // The upload is retried once when it yields no URL
            val ossUrl = withContext(Dispatchers.IO) {
                OssUploadTask(file, "audio", activity.configManager).upload()
            } ?: withContext(Dispatchers.IO) {
                OssUploadTask(file, "audio", activity.configManager).upload()
            }

            if (ossUrl == null) {
                Log.e("RecordingFileProgress", "[进度页面] OSS上传失败")
                activity.showError("文件上传失败，请重试")
                return
            }

            // A local record id is created only once, so a repeated run keeps the same id.
            if (activity.localRecordId == null) {
                activity.localRecordId = UUID.randomUUID().toString()
            }
            activity.updateProgress(FileUploadState.UPLOADING, "正在初始化录音文件")

            val serial = activity.quotaManager.getDeviceId()
            val token = AuthTokenStore.getInstance(activity).getToken()
            val fileName = activity.getFileName(uri)
            // The title falls back to the file name without its last extension; for example,
            // meeting.m4a becomes meeting.
            val title = activity.recordingTitle?.takeIf { it.isNotBlank() } ?: fileName.substringBeforeLast(".")

            val initResult = withContext(Dispatchers.IO) {
                UploadRecordingFileJob(activity, ossUrl, fileName, file, title, serial, token).run()
            }

            // Both the HTTP status and the body's success flag must pass before the response data
            // is used.
            if (!initResult.isSuccessful || initResult.body()?.isSuccess() != true) {
                val errorMsg = initResult.body()?.message ?: "初始化失败"
                Log.e("RecordingFileProgress", "[进度页面] 初始化失败: $errorMsg")
                activity.showError("录音文件初始化失败: $errorMsg")
                return
            }

            val data = initResult.body()?.data
            if (data == null) {
                Log.e("RecordingFileProgress", "[进度页面] 初始化响应数据为空")
                activity.showError("录音文件初始化失败: 响应数据为空")
                return
            }

            activity.fileId = data.id?.toString()

            val localPath = file.absolutePath
            val localRecordId = activity.localRecordId
            if (localRecordId != null) {
                withContext(Dispatchers.IO) {
                    SaveLocalPathTask(activity, localPath, localRecordId).execute()
                }
            }

            // The upload stage is marked complete only after every step above has succeeded, and
            // transcription starts after that.
            activity.completeStage(FileUploadState.UPLOADING)
            activity.startTranscription()
        } catch (exception: SocketTimeoutException) {
            Log.e("RecordingFileProgress", "[进度页面] 上传文件异常", exception)
            activity.showError("系统请求超时")
        } catch (exception: Exception) {
            Log.e("RecordingFileProgress", "[进度页面] 上传文件异常", exception)
            activity.showError("录音文件初始化失败: ${exception.message}")
        }
    }
}
