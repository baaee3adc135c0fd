/*
 * Returns a speech appKey and token. It reuses the values cached on the ApiUploadState while they
 * are still fresh. Otherwise it fetches new values through getAliyunSpeechToken and stores them
 * back. Every failure path returns null.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.remote.dto.AliyunTokenResponse
import com.solvenia.vv.data.remote.dto.ApiResponse

class FetchTokenLambda(
    private val owner: ApiUploadState,
) {
    suspend fun invoke(): TokenInfo? {
        val authPrefs = owner.remoteId
        val systemPrefs = owner.localPath
        // The cache is only trusted until one minute before the stored expiry. With sizeBytes
        // 1_000_000, a call at 940_000 or later fetches again. The check compares against
        // currentTimeMillis.
        if (authPrefs != null && systemPrefs != null && System.currentTimeMillis() < owner.sizeBytes - 60000) {
            return TokenInfo(authPrefs, systemPrefs)
        }

        return try {
            val response = owner.apiService.getAliyunSpeechToken()
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body() as ApiResponse<*>
                if (apiResponse.code == 200 && apiResponse.data != null) {
                    val tokenData = apiResponse.data as AliyunTokenResponse
                    // appKey goes into remoteId, token into localPath and expireTime into
                    // sizeBytes, which the check above reads on the next call.
                    owner.remoteId = tokenData.appKey
                    owner.localPath = tokenData.token
                    owner.sizeBytes = tokenData.expireTime
                    TokenInfo(tokenData.appKey, tokenData.token)
                } else {
                    Log.e(
                        "AliyunTokenManager",
                        "获取Token失败: code=${apiResponse.code}, message=${apiResponse.message}"
                    )
                    null
                }
            } else {
                Log.e(
                    "AliyunTokenManager",
                    "获取Token失败: ${response.code()} ${response.message()}"
                )
                null
            }
        } catch (e: Exception) {
            Log.e("AliyunTokenManager", "请求Token出错", e)
            null
        }
    }
}
