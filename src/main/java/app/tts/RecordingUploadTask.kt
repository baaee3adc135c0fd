/*
 * Turns a picked file URI into a recording on the backend in three steps. It resolves the URI to a
 * file, uploads it to OSS, then calls the initiate endpoint with the returned URL. A failure at
 * any step reports through activity.showError and stops there. On success, the recording id is
 * stored on the activity and control passes to onUploadComplete. A session id is created on the
 * activity only when none exists, so a repeated run keeps the same one.
 */
package app.tts

import android.util.Log
import app.voice.CancellationUtils
import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 上传录音文件到OSS，并调用后端接口初始化录音文件
 */
class RecordingUploadTask(private val activity: TextToSpeechProgressActivity, private val fileUri: android.net.Uri) {
    suspend fun run() {
        try {
        // 解析文件（使用Activity的resolveFile方法）
        val file = com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity.resolveFile(activity, fileUri)
        if (file == null) {
            Log.e("TextToSpeechProgress", "[进度页面] 无法读取文件: uri=" + fileUri)
            activity.showError("无法读取文件")
            return
        }

        // 读取文件名和大小（结果未使用）
        file.name
        file.length()

        // 上传到OSS（带重试）
        var ossUrl: kotlin.String? = null
        // Makes at most two upload attempts (retry 0 and 1), with no delay between them. A null
        // URL from upload counts as a failure and triggers the next attempt.
        for (retry in 0..1) {
            ossUrl = withContext(Dispatchers.IO, { app.voice.OssUploadTask(file, "audio", activity.configManager).upload() })
            if (ossUrl != null) {
                break // 上传成功，退出重试循环
            }
        }

        if (ossUrl == null) {
            Log.e("TextToSpeechProgress", "[进度页面] OSS上传失败")
            activity.showError("文件上传失败，请重试")
            return
        }

        // 生成sessionId（如果尚未生成）
        if (activity.sessionId == null) {
            activity.sessionId = java.util.UUID.randomUUID().toString()
        }

        activity.setStage(TranscriptionStage.UPLOADING, "正在初始化录音文件")

        // 调用后端initiate接口
        val userId = activity.quotaManager.getUserId()
        val token = app.voice.AuthTokenStore.getInstance(activity).getToken()
        val fileName = activity.getFileName(fileUri)
        // The format is the text after the last dot, so "talk.m4a" gives "m4a". A name with no dot
        // yields the whole name unchanged.
        val audioFormat = fileName.substringAfterLast(".")

        // The blocking Retrofit execute() call runs on the IO dispatcher, so the calling
        // coroutine's thread is not blocked.
        val initiateResponse = withContext(Dispatchers.IO, {
            com.solvenia.vv.data.remote.RetrofitClient.INSTANCE.createTextToSpeechApi()
                .initiateFileSynthesis(
                    "Bearer " + token,
                    ossUrl,
                    fileName,
                    file.length(),
                    audioFormat,
                    userId,
                    null,  // noteId - 由后端生成
                    null   // auditionCount - 由后端默认
                ).execute()
        })

        if (initiateResponse.isSuccessful) {
            val apiResponse = initiateResponse.body()
            if (apiResponse != null && apiResponse.isSuccess()) {
                val data = apiResponse.data
                if (data != null) {
                    // A null id from the backend leaves recordingId null, but the flow still
                    // continues to onUploadComplete.
                    activity.recordingId = data.id?.toString()

                    activity.updateStage(TranscriptionStage.UPLOADING)

                    com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity.onUploadComplete(activity)
                } else {
                    Log.e("TextToSpeechProgress", "[进度页面] 初始化响应数据为空")
                    activity.showError("录音文件初始化失败: 响应数据为空")
                }
            } else {
                val errorMsg = apiResponse?.message ?: "初始化失败"
                Log.e("TextToSpeechProgress", "[进度页面] 初始化失败: " + errorMsg)
                activity.showError("录音文件初始化失败: " + errorMsg)
            }
        } else {
            // Retrofit's body() is null for a non-2xx response, so this branch normally shows the
            // generic message.
            val errorMsg = initiateResponse.body()?.message ?: "初始化失败"
            Log.e("TextToSpeechProgress", "[进度页面] 初始化失败: " + errorMsg)
            activity.showError("录音文件初始化失败: " + errorMsg)
        }
        } catch (e: kotlin.coroutines.cancellation.CancellationException) {
            // 协程取消异常向上传播
            throw e
        } catch (e: Exception) {
            Log.e("TextToSpeechProgress", "[进度页面] 上传文件异常", e)
            // 已取消的异常不提示错误
            if (CancellationUtils.isCancelledException(e)) return
            val msg: String
            // A timeout gets a short fixed message instead of the raw exception text.
            if (e is java.net.SocketTimeoutException) {
                msg = "系统请求超时"
            } else {
                msg = "录音文件初始化失败: " + e.message
            }
            activity.showError(msg)
        }
    }
}
