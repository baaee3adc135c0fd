package app.voice

import android.util.Log
import com.solvenia.vv.data.api.QuotaInfoResponse
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.remote.dto.ApiResponse
import com.solvenia.vv.data.remote.dto.UserInfoDTO
import com.solvenia.vv.data.repository.DocumentQuota
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.data.repository.TextToSpeechQuota
import com.solvenia.vv.data.repository.VoiceQuota
import retrofit2.HttpException
import retrofit2.Response

/**
 * 配额信息获取过程：状态管理、HTTP 请求、结果映射、缓存、DTO 转换。
 */
internal class QuotaFetchLambda(
    private val repository: QuotaManager,
    private val forceRefresh: Boolean,
) {

    /**
     * Returns the quota from the server for a logged-in user with a stored user_id, and otherwise
     * from repository.reloadQuotaAsync(). Only one fetch runs at a time: a concurrent caller gets
     * repository.getQuotaInfo() instead of waiting.
     */
    suspend operator fun invoke(): QuotaInfo {
        // Quick check before taking the lock, so a call that arrives during a sync returns without
        // contending for stateLock.
        if (repository.syncing) return repository.getQuotaInfo()

        synchronized(repository.stateLock) {
            // Checked again under stateLock so that two callers passing the first check cannot
            // both set syncing and start a fetch.
            if (repository.syncing) return repository.getQuotaInfo()
            repository.syncing = true
        }

        // The early returns above sit outside this try, so a caller that bailed out never reaches
        // the finally and never clears the flag owned by the running sync.
        try {
            repository.resetQuotaIfDue()

            val isLoggedIn = repository.prefs.getBoolean("is_logged_in", false)
            repository.getUserId()

            // The server-side reset check runs only on a forced refresh for a logged-in user with
            // a cached id. A plain call skips it and goes straight to the quota request.
            if (forceRefresh && isLoggedIn) {
                val cachedUserId = repository.prefs.getString("user_id", null)
                if (cachedUserId != null) {
                    checkAndResetQuota(cachedUserId)
                }
            }

            // user_id is read again here instead of reusing cachedUserId, because the logged-in
            // check must also hold when forceRefresh is false.
            return if (isLoggedIn && repository.prefs.getString("user_id", null) != null) {
                fetchQuotaInfo()
            } else {
                // If the cast fails, the ClassCastException is caught below and turned into an
                // unavailable quota like any other exception.
                repository.reloadQuotaAsync() as QuotaInfo
            }
        } catch (e: Exception) {
            return handleFailure(e)
        } finally {
            // Runs after success, after a returned failure and after a rethrown 401, so the next
            // call can always start a new sync.
            repository.syncing = false
        }
    }

    private suspend fun checkAndResetQuota(userId: String) {
        try {
            // A user_id that is not numeric makes toLong() throw, and the catch below swallows
            // that like a network error.
            val response = repository.apiService.checkAndResetQuota(userId.toLong())
            if (response.isSuccessful) {
                val apiResponse = response.body()
                // HTTP success and the body's own code are separate checks. A 2xx response whose
                // body code is not 200 does nothing.
                if (apiResponse?.code == 200) {
                    val checkResetResponse = apiResponse.data
                    // Membership is refetched only when the server reports that a reset happened,
                    // since only then can the stored membership be stale.
                    if (checkResetResponse?.resetPerformed == true) {
                        val userInfoResponse = repository.apiService.getCurrentUserInfo()
                        saveUserMembership(userInfoResponse)
                    }
                }
            }
        } catch (e: Exception) {
            // 重置检查失败时继续获取配额
        }
    }

    private fun saveUserMembership(response: Response<ApiResponse<UserInfoDTO>>) {
        val apiResponse = response.body()
        if (response.isSuccessful && apiResponse?.isSuccess() == true) {
            val userInfo: UserInfoDTO? = apiResponse.data
            if (userInfo != null) {
                val userInfoCache = UserInfoCache.getInstance(repository.context)
                val memberType = try {
                    // A memberType that names no SubscriptionType constant makes valueOf throw,
                    // and the membership is then saved as FREE.
                    SubscriptionType.valueOf(userInfo.memberType)
                } catch (e: IllegalArgumentException) {
                    SubscriptionType.FREE
                }
                userInfoCache.saveMembership(memberType, userInfo.memberExpireTime)
            }
        }
    }

    private suspend fun fetchQuotaInfo(): QuotaInfo {
        val response = repository.apiService.getQuotaInfo()
        val apiResponse = response.body()

        if (!response.isSuccessful || apiResponse == null) {
            Log.e("QuotaManagerV2", "=== 配额API请求失败 ===")
            Log.e("QuotaManagerV2", "HTTP状态码: ${response.code()}")
            Log.e("QuotaManagerV2", "响应消息: ${response.message()}")
            Log.e("QuotaManagerV2", "请求URL: ${response.raw().request.url}")
            Log.e("QuotaManagerV2", "请求方法: ${response.raw().request.method}")
            Log.e("QuotaManagerV2", "请求头: ${response.raw().request.headers}")

            // The HttpException goes to invoke's catch, and handleFailure rethrows it because the
            // code is 401.
            if (response.code() == 401) {
                Log.e("QuotaManagerV2", "Token失效（401），抛出异常让上层处理")
                throw HttpException(response)
            }

            // A failure while reading the error body is only logged, so the unavailable result
            // below is still returned.
            response.errorBody()?.let { errorBody ->
                try {
                    Log.e("QuotaManagerV2", "错误响应体: ${errorBody.string()}")
                } catch (e: Exception) {
                    Log.e("QuotaManagerV2", "读取错误响应失败", e)
                }
            }
            Log.e("QuotaManagerV2", "=========================")

            // Failure results are returned without calling cacheQuotaInfo, so a cached quota is
            // not overwritten by zeros.
            return QuotaInfo(
                voiceQuota = VoiceQuota(0, 0, 0),
                documentQuota = DocumentQuota(0, 0, 0),
                nextResetTime = 0L,
                isServiceAvailable = false,
                textToSpeechQuota = null,
            )
        }

        if (apiResponse.code == 200 && apiResponse.data != null) {
            val quotaData: QuotaInfoResponse = apiResponse.data

            // Remaining is total minus used, with no lower bound: total 100 and used 30 gives 70,
            // while used 120 gives -20.
            val voiceRemaining = quotaData.voiceTotal - quotaData.voiceUsed
            val documentRemaining = quotaData.documentTotal - quotaData.documentUsed
            // With voiceFileTotal 0 and voiceFileUsed 5, remaining is 0 instead of -5. The quota
            // object still carries the raw used and total.
            val voiceFileRemaining = if (quotaData.voiceFileTotal > 0) {
                quotaData.voiceFileTotal - quotaData.voiceFileUsed
            } else {
                0L
            }
            val textToSpeechRemaining = quotaData.textToSpeechTotal - quotaData.textToSpeechUsed

            val quotaInfo = QuotaInfo(
                voiceQuota = VoiceQuota(quotaData.voiceUsed, quotaData.voiceTotal, voiceRemaining),
                documentQuota = DocumentQuota(quotaData.documentUsed, quotaData.documentTotal, documentRemaining),
                nextResetTime = quotaData.nextResetTime,
                isServiceAvailable = true,
                voiceFileQuota = VoiceQuota(quotaData.voiceFileUsed, quotaData.voiceFileTotal, voiceFileRemaining),
                textToSpeechQuota = if (quotaData.textToSpeechTotal > 0) {
                    // Built only when textToSpeechTotal is above 0. Otherwise the field is null
                    // even though textToSpeechRemaining was computed.
                    TextToSpeechQuota(quotaData.textToSpeechUsed, quotaData.textToSpeechTotal, textToSpeechRemaining)
                } else {
                    null
                }
            )
            // Only this fully mapped, available result is cached.
            repository.cacheQuotaInfo(quotaInfo)
            return quotaInfo
        }

        // Reached when the HTTP call succeeded but the body code is not 200 or data is null.
        Log.e("QuotaManagerV2", "API响应数据为空或状态码错误: code=${apiResponse.code}, data=${apiResponse.data}")
        return QuotaInfo(
            voiceQuota = VoiceQuota(0, 0, 0),
            documentQuota = DocumentQuota(0, 0, 0),
            nextResetTime = 0L,
            isServiceAvailable = false,
            textToSpeechQuota = null,
        )
    }

    /**
     * Logs the exception, then either rethrows a 401 or turns any other exception into the same
     * unavailable quota that fetchQuotaInfo returns on failure.
     */
    private fun handleFailure(e: Exception): QuotaInfo {
        Log.e("QuotaManagerV2", "=== 配额API请求异常 ===")
        Log.e("QuotaManagerV2", "异常类型: ${e.javaClass.simpleName}")
        Log.e("QuotaManagerV2", "异常消息: ${e.message}")
        Log.e("QuotaManagerV2", "异常堆栈:", e)
        Log.e("QuotaManagerV2", "========================")
        // A 401 is rethrown so the caller can handle the expired token. Any other exception
        // becomes an all-zero quota with isServiceAvailable false.
        if (e is HttpException && e.code() == 401) {
            Log.e("QuotaManagerV2", "Token失效（401），抛出异常让上层处理")
            throw e
        }
        return QuotaInfo(
            voiceQuota = VoiceQuota(0, 0, 0),
            documentQuota = DocumentQuota(0, 0, 0),
            nextResetTime = 0L,
            isServiceAvailable = false,
            textToSpeechQuota = null,
        )
    }
}
