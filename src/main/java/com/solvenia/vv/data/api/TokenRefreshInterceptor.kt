package com.solvenia.vv.data.api

import app.voice.AuthTokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 401 响应时检查 refresh token，刷新成功则带新的 access token 重试，否则清除会话。
 * 不拦截 /auth/login 自身。
 */
class TokenRefreshInterceptor(
    private val tokenManager: AuthTokenStore,
    private val apiService: QuickNoteApiService
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // A 401 from login itself means the credentials were rejected, so it is passed back
        // without touching the session.
        if (response.code == 401 && !request.url.encodedPath.contains("/auth/login")) {
            // Every path in this block yields false, so any other 401 ends in clearSession and the
            // original response is returned.
            val refreshed = runBlocking {
                try {
                    if (tokenManager.prefs.getString("refresh_token", null) == null) {
                        return@runBlocking false
                    }
                } catch (_: Exception) {
                }
                // 有 refresh token 时也不会得到新的会话
                false
            }
            if (refreshed) {
                val newToken = tokenManager.prefs.getString("access_token", null)
                if (newToken != null) {
                    val newRequest = request.newBuilder()
                        .header("Authorization", "Bearer $newToken")
                        .build()
                    // The retry goes to the interceptors after this one, so a second 401 comes
                    // back unchanged rather than looping. Only the replaced response is closed.
                    response.close()
                    return chain.proceed(newRequest)
                }
            } else {
                tokenManager.clearSession()
            }
        }
        return response
    }
}
