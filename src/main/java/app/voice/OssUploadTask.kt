/*
 * Uploads a local file with one blocking HTTP PUT and returns the upload URL on success or null on
 * any failure. upload() first rejects a missing or zero-length file, then fetches the storage
 * configuration, derives the object key, the URL and the Authorization value from it, and sends
 * the file with a Date header. Because the OkHttp call runs with execute(), upload() blocks its
 * thread for the whole transfer and must not be called on the Android main thread.
 */
package app.voice

import android.util.Log

import app.config.ConfigManager

import java.io.File
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * 音频文件上传到OSS的任务
 */
class OssUploadTask(
    private val audioFile: File,
    private val objectPrefix: String,
    private val ossManager: ConfigManager
) {
    /**
     * 阻塞式上传方法
     * @return 上传成功返回URL，失败返回null
     */
    fun upload(): String? {
        return try {
            // A missing or zero-length file returns null before any configuration is fetched or
            // any network work is done.
            if (!audioFile.exists() || audioFile.length() == 0L) {
                Log.e("OssUploadManager", "文件不存在或为空: ${audioFile.absolutePath}")
                return null
            }

            // 获取OSS配置
            val ossConfig = ossManager.fetchOssConfig()
            
            // Without a configuration no URL or signature can be built, so the upload stops here.
            if (ossConfig == null) {
                Log.e("OssUploadManager", "OSS配置未获取到，无法上传")
                return null
            }

            // 构建对象键
            val objectKey = DialogHelper.buildObjectKey(ossConfig, audioFile.name, objectPrefix)
            // The URL and the Authorization value are both derived from the same objectKey, so
            // changing how the key is built affects both together.
            val uploadUrl = DialogHelper.buildUploadUrl(ossConfig.endpoint, ossConfig.bucketName, objectKey)
            val authorization = DialogHelper.buildAuthorization(ossConfig, objectKey)

            // 创建带超时的OkHttpClient
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build()

            // 构建请求
            val requestBody = audioFile.asRequestBody("application/octet-stream".toMediaTypeOrNull())
            val requestBuilder = Request.Builder()
                .url(uploadUrl)
                .put(requestBody)
                .addHeader("Authorization", authorization)

            // 添加GMT格式的Date请求头
            val formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH)
            // The English locale keeps the day and month abbreviations in English whatever the
            // device locale is, and the zone is GMT to match the literal suffix in the pattern.
            val dateString = ZonedDateTime.now(ZoneId.of("GMT")).format(formatter)
            requestBuilder.addHeader("Date", dateString)

            val request = requestBuilder.build()

            // 执行请求（阻塞式）
            val response = client.newCall(request).execute()
            // The returned value is the URL the file was PUT to; nothing is read from a successful
            // response body.
            if (response.isSuccessful) {
                response.close()
                // 返回完整的URL
                uploadUrl
            } else {
                // OkHttp's string() reads the whole error body and closes it, so the text can be
                // logged.
                val bodyText = response.body?.string()
                Log.e(
                    "OssUploadManager",
                    "文件上传OSS失败: code=${response.code}, message=${response.message}, body=$bodyText"
                )
                // 关闭response body以释放资源
                response.body?.close()
                null
            }
        } catch (e: Exception) {
            // Timeouts, IO errors and signing failures all end here and give the same null result
            // as an HTTP error.
            Log.e("OssUploadManager", "上传文件到OSS异常", e)
            null
        }
    }
}
