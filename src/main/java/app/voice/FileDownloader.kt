/*
 * Streams an HTTP GET from url into target through QaManager's shared client, deleting any
 * existing file first and reporting progress as chunks arrive. A non-success status, a missing
 * body or receiving more than maxBytes throws IllegalStateException. The size check runs before
 * each write, so no more than maxBytes reach the file.
 */
package app.voice

import java.io.File
import java.io.FileOutputStream
import okhttp3.Request

class FileDownloader(
    
    private val url: String,
    private val target: File,
    
    private val onProgress: (Float) -> Unit,
    private val maxBytes: Long
    
) {
    suspend fun download() {
        target.parentFile?.mkdirs()
        if (target.exists()) target.delete()

        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "SolveniaVV-Android")
            .build()

        QaManager.client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                throw IllegalStateException("下载失败: HTTP ${resp.code}")
            }
            val body = resp.body ?: throw IllegalStateException("响应体为空")

            val total = body.contentLength()
            var readTotal = 0L
            body.byteStream().use { input ->
                FileOutputStream(target).use { output ->
                    val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buf)
                        if (read == -1) break
                        readTotal += read
                        if (readTotal > maxBytes) {
                            throw IllegalStateException("文件超过大小限制")
                        }
                        output.write(buf, 0, read)
                        if (total > 0) {
                            // For example 512 of 2,048 declared bytes reports 25.0; the clamp
                            // holds the value at 100 if the body runs past the declared length.
                            onProgress((readTotal * 100f / total).coerceIn(0f, 100f))

                        } else {
                            // 总长度未知时回报 -1
                            onProgress(-1f)
                        }
                    }
                }
            }
        }
    }
}
