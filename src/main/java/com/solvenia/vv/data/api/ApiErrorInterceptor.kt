/*
 * Checks each HTTP response after the request completes, and only acts on HTTP 401 or 403. For
 * those, it peeks at the body as JSON and matches its "code" and "message" against
 * device-conflict, account-abnormal and authentication-failure texts. The first two invoke a
 * callback shared through the companion object, and the last shows a short toast. Both are posted
 * to the main looper because intercept runs on OkHttp's calling thread. The response is returned
 * on every path, so callers still receive the error.
 */
package com.solvenia.vv.data.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject

class ApiErrorInterceptor(
    private val context: Context
) : Interceptor {
    
    /**
     * Bound to the main looper, so the callback and the toast run on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    companion object {
        // Volatile, so a callback set on one thread is seen by the main-thread task that reads it.
        @Volatile
        private var deviceLoginConflictCallback: ((String) -> Unit)? = null
        
        // The callback lives in the companion object, so every interceptor instance shares it.
        // Setting it replaces any earlier one, and passing null does the same as clearing it.
        fun setDeviceLoginConflictCallback(callback: ((String) -> Unit)?) {
            deviceLoginConflictCallback = callback
        }
        
        fun clearDeviceLoginConflictCallback() {
            deviceLoginConflictCallback = null
        }
    }
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        
        // 检查 403 Forbidden（设备登录冲突或账户异常）和 401 Unauthorized（token过期或认证失败）错误
        if (response.code == 403 || response.code == 401) {
            try {
                // peekBody copies up to 1024 bytes without consuming the body. A longer body is
                // cut off, and invalid JSON then throws into the catch below.
                val responseBody = response.peekBody(1024).string()
                if (responseBody.isBlank()) {
                    return response
                }
                val json = JSONObject(responseBody)
                // Becomes -1 when "code" is absent, so the checks treat a missing code the same as
                // 403.
                val code = json.optInt("code", -1)
                val message = json.optString("message", "")
                
                // 检查设备登录冲突
                val isDeviceConflict = (code == 403 || code == -1) && 
                    (message == "账号已在其他设备登录，请重新登录" || 
                     message.contains("账号已在其他设备登录") || 
                     message.contains("账号在其他设备登录"))
                
                // 检查账户异常
                val isAccountAbnormal = (code == 403 || code == -1) && 
                    (message == "账户异常" || 
                     message.contains("账户异常"))
                
                // Both cases pass the raw server message to the same callback.
                if (isDeviceConflict || isAccountAbnormal) {
                    // 在主线程中触发回调
                    mainHandler.post {
                        // The callback is read when the posted task runs, so clearing it first
                        // means nothing is called.
                        deviceLoginConflictCallback?.invoke(message)
                    }
                }
                
                // 检查是否是认证相关的错误
                val isAuthError = (response.code == 401 || code == 401) &&
                    (message.contains("认证失败") || 
                     message.contains("Token无效或已过期") ||
                     message.contains("账户已过期") ||
                     message.contains("请重新登录"))
                
                // HTTP 401 or a body code of 401 qualifies. For example, an HTTP 403 with code 401
                // and a matching message still shows the toast.
                if (isAuthError) {
                    // 在主线程中显示Toast提示
                    mainHandler.post {
                        Toast.makeText(
                            context.applicationContext,
                            "请重新登录后使用",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // 解析失败，忽略
            }
        }
        
        return response
    }
}
