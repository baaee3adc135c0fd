/*
 * Downloads one OSS object to a local file. It fetches the OSS config, signs a URL for the object
 * key, sends a blocking GET with a freshly built OkHttp client, and streams the response body into
 * destFile. Every failure path logs the error and returns false instead of throwing.
 */
package app.voice

import android.util.Log
import app.config.ConfigManager
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * OSS 文件下载任务
 */
class OssDownloadTask(
    private val objectKey: String,
    private val destFile: File,
    private val ossconfig: ConfigManager
) {
    suspend fun run(): Boolean {
        return try {
            val config = ossconfig.fetchOssConfig()
            // Without a config no URL can be signed, so the download stops before any network
            // call.
            if (config == null) {
                Log.e(TAG, "OSS配置未获取到，无法下载")
                return false
            }

            // Any exception from signing the URL is caught below and reported as false.
            val signedUrl = OssUrlSigner.signUrl(objectKey, config)

            val request = Request.Builder()
                .url(signedUrl)
                .get()
                .build()

            // execute() blocks the calling thread, and run does not switch to another dispatcher
            // itself.
            val response = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
                .newCall(request).execute()
            if (!response.isSuccessful) {
                // The error body is read only so it can be logged, and it is closed before
                // returning.
                val errorMsg = response.body?.string()
                Log.e(TAG, "文件下载失败: code=${response.code}, message=${response.message}, body=$errorMsg")
                response.body?.close()
                return false
            }

            // Missing parent directories are created first so that outputStream() can open the
            // destination file.
            destFile.parentFile?.mkdirs()
            // The nested use blocks close the body and both streams even if copyTo throws.
            response.body?.use { body ->
                destFile.outputStream().use { outputStream ->
                    body.byteStream().use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            }

            true
        } catch (e: Exception) {
            Log.e(TAG, "从OSS下载文件异常", e)
            false
        }
    }

    companion object {
        private const val TAG = "OssDownloadManager"
    }
}
