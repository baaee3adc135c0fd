package com.solvenia.vv.data.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络层失败（无网络、超时、连接被拒）时在主线程提示一次，异常照常抛给调用方。
 * HTTP 错误响应不在这里处理，由 ApiErrorInterceptor 处理。
 */
class NetworkErrorInterceptor(
    private val context: Context
) : Interceptor {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            // A call cancelled by its caller is not a network failure.
            if (!chain.call().isCanceled()) {
                mainHandler.post {
                    Toast.makeText(context.applicationContext, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show()
                }
            }
            throw e
        }
    }
}
