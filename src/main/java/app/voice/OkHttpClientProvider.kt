/*
 * Each call builds a new OkHttpClient with a 60-second connect timeout, 10-minute read and write
 * timeouts, and redirects followed, including between HTTP and HTTPS.
 */
package app.voice

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * 创建 OkHttpClient（超时与重定向配置）
 */
object OkHttpClientProvider : () -> OkHttpClient {

    override operator fun invoke(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.MINUTES)
        .writeTimeout(10, TimeUnit.MINUTES)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()
}
