/*
 * Uploads the realtime recording kept for one note, realtime_recording_<noteId>.m4a in the
 * recordings folder of the app's external files directory, through OssUploadTask with the "audio"
 * type. The upload runs on Dispatchers.IO and is tried at most twice, returning the first non-null
 * result. A missing or empty file, two failed attempts or any exception yields null, with upload
 * failures logged.
 */
package app.voice

import android.content.Context
import android.util.Log
import app.config.ConfigManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RealtimeRecordingUploader(
    private val context: Context,
    private val uploader: ConfigManager,
    private val noteId: String
) {
    suspend fun upload(): String? {
        try {
            val realtimeRecordingDir = File(context.getExternalFilesDir(null), "recordings")
            if (!realtimeRecordingDir.exists()) {
                realtimeRecordingDir.mkdirs()
            }
            val realtimeRecordingFile = File(realtimeRecordingDir, "realtime_recording_${noteId}.m4a")
            // A zero-length file counts as missing, so no upload is attempted for a recording that
            // never received data.
            if (!realtimeRecordingFile.exists() || realtimeRecordingFile.length() == 0L) {
                realtimeRecordingFile.absolutePath
                return null
            }

            realtimeRecordingFile.absolutePath

            realtimeRecordingFile.length()

            val uploadSuccess = withContext(Dispatchers.IO) {
                OssUploadTask(realtimeRecordingFile, "audio", uploader).upload()
            }

            // A non-null result from OssUploadTask is taken as success and passed back unchanged.
            if (uploadSuccess != null) {
                return uploadSuccess
            } else {
                // 首次上传失败时再重试一次
                val uploadSuccess = withContext(Dispatchers.IO) {
                    OssUploadTask(realtimeRecordingFile, "audio", uploader).upload()
                }
                if (uploadSuccess != null) {
                    return uploadSuccess
                } else {
                    Log.e("RealtimeRecordingFileManager", "实时录音文件上传OSS失败: noteId=${noteId}")
                    return null
                }
            }
        } catch (e: Exception) {
            Log.e("RealtimeRecordingFileManager", "上传实时录音文件到OSS异常", e)
            return null
        }
    }
}
