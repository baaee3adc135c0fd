/*
 * Adds headers to every outgoing request before passing it on. The first is a Bearer Authorization
 * header when an access token is stored. The second is X-Device-Id taken from QuotaManager. If
 * reading the device ID throws, the error is logged and the request proceeds without that header.
 */
package com.solvenia.vv.data.api

import android.content.Context
import android.util.Log
import app.voice.AuthTokenStore
import app.voice.QuotaManager
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val tokenManager: AuthTokenStore,
    private val context: Context
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Read on every request, so a newly saved or removed token applies to the next call.
        val accessToken = tokenManager.prefs.getString("access_token", null)

        val requestBuilder = original.newBuilder()
            .apply {
                if (accessToken != null) {
                    addHeader("Authorization", "Bearer $accessToken")
                }
                
                // 添加物理设备ID到请求头
                try {
                    // A new QuotaManager is created for each request.
                    val quotaManager = QuotaManager(context)
                    val physicalDeviceId = quotaManager.getDeviceId()
                    // An empty ID leaves the header out.
                    if (physicalDeviceId.isNotEmpty()) {
                        addHeader("X-Device-Id", physicalDeviceId)
                    }
                } catch (e: Exception) {
                    // 获取失败不影响请求，继续执行
                    Log.e("QuickNote", "AuthInterceptor 获取物理设备ID失败", e)
                }
            }
            .build()

        return chain.proceed(requestBuilder)
    }
}
