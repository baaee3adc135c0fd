/*
 * Wraps the remote auth API for code, WeChat and Yidun login, logout and sending verification
 * codes, turning each HTTP response into a Result value or, for logout, an exception. Each login
 * builds a request tagged with the same fixed vendor code and calls apiService. It counts as a
 * success only when the HTTP call succeeds and the body has code 200 with non-null data. A success
 * stores a User in the in-memory currentUser, which getCurrentUser and isLoggedIn read. Logout
 * clears that cache whether the server call succeeds or fails.
 */
package com.solvenia.vv.data.repository.impl

import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.data.api.SendCodeRequest
import com.solvenia.vv.data.api.YidunLoginRequest
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.data.model.User
import com.solvenia.vv.data.remote.dto.LoginRequest
import com.solvenia.vv.data.remote.dto.LoginResponse
import com.solvenia.vv.data.remote.dto.LogoutRequest
import com.solvenia.vv.data.remote.dto.WeChatLoginRequest
import com.solvenia.vv.data.repository.AuthRepository

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 认证仓储实现
 */
class AuthRepositoryImpl : AuthRepository, KoinComponent {

    // 使用Koin注入QuickNoteApiService
    private val apiService: QuickNoteApiService by inject()

    // 简单内存缓存
    private var currentUser: User? = null

    /**
     * A failed login leaves currentUser untouched, so a user cached by an earlier login stays
     * logged in.
     */
    override suspend fun loginWithCode(
        phone: String,
        code: String,
        physicalDeviceId: String?,
        deviceInfo: YidunLoginRequest.DeviceInfoDTO?
    ): Result<LoginResponse> {
        // The catch also covers SubscriptionType.valueOf, which throws when memberType is not
        // exactly an enum constant name. In that case the server accepted the login, but this
        // still returns a failure and caches nothing.
        return try {
            val request = LoginRequest(
                phone = phone,
                code = code,
                physicalDeviceId = physicalDeviceId,
                deviceInfo = deviceInfo,
                vendorCode = "QUICKNOTE_VV"
            )

            // A non-2xx status or an empty body goes to the outer else branch, which puts the HTTP
            // status in the message.
            val response = apiService.loginWithCode(request)

            if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                // The check has two levels: the HTTP status tells whether the transport worked,
                // and the body's own code 200 plus non-null data tells whether the application
                // accepted the login.
                if (responseBody.code == 200 && responseBody.data != null) {
                    // The id is the server id turned into a string. Both timestamps come from the
                    // device clock at this moment, not from the response.
                    val loginData = responseBody.data!!

                    // 保存用户信息到内存缓存
                    currentUser = User(
                        id = loginData.user.id.toString(),
                        phone = phone,
                        nickname = loginData.user.nickname,
                        subscriptionType = SubscriptionType.valueOf(loginData.user.memberType),
                        lastLoginTime = System.currentTimeMillis(),
                        createTime = System.currentTimeMillis()
                    )

                    Result.success(loginData)
                } else {
                    // The server's message is used when present; the default text is used only
                    // when message is null.
                    val errorMessage = responseBody.message ?: "登录失败"
                    Result.failure(Exception(errorMessage))
                }
            } else {
                // For example, an HTTP 500 gives the message "登录失败: 500".
                Result.failure(Exception("登录失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same flow as loginWithCode, but the cached User gets an empty phone string because this
     * login supplies no phone number.
     */
    override suspend fun loginWithWeChat(
        code: String,
        physicalDeviceId: String?,
        deviceInfo: YidunLoginRequest.DeviceInfoDTO?
    ): Result<LoginResponse> {
        return try {
            val request = WeChatLoginRequest(
                code = code,
                physicalDeviceId = physicalDeviceId,
                deviceInfo = deviceInfo,
                vendorCode = "QUICKNOTE_VV"
            )

            val response = apiService.loginWithWeChat(request)

            if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                if (responseBody.code == 200 && responseBody.data != null) {
                    val loginData = responseBody.data!!

                    // 保存用户信息到内存缓存
                    currentUser = User(
                        id = loginData.user.id.toString(),
                        phone = "",
                        nickname = loginData.user.nickname,
                        subscriptionType = SubscriptionType.valueOf(loginData.user.memberType),
                        lastLoginTime = System.currentTimeMillis(),
                        createTime = System.currentTimeMillis()
                    )

                    Result.success(loginData)
                } else {
                    val errorMessage = responseBody.message ?: "微信登录失败"
                    Result.failure(Exception(errorMessage))
                }
            } else {
                Result.failure(Exception("微信登录失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same flow again; the cached phone is the caller's phoneNumber argument, not a value read
     * from the response.
     */
    override suspend fun loginWithYidun(
        accessToken: String,
        accessCode: String,
        phoneNumber: String,
        physicalDeviceId: String?,
        deviceInfo: YidunLoginRequest.DeviceInfoDTO?
    ): Result<LoginResponse> {
        return try {
            val request = YidunLoginRequest(
                accessToken = accessToken,
                accessCode = accessCode,
                phoneNumber = phoneNumber,
                physicalDeviceId = physicalDeviceId,
                deviceInfo = deviceInfo,
                vendorCode = "QUICKNOTE_VV"
            )

            val response = apiService.loginWithYidun(request)

            if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                if (responseBody.code == 200 && responseBody.data != null) {
                    val loginData = responseBody.data!!

                    // 保存用户信息到内存缓存
                    currentUser = User(
                        id = loginData.user.id.toString(),
                        phone = phoneNumber,
                        nickname = loginData.user.nickname,
                        subscriptionType = SubscriptionType.valueOf(loginData.user.memberType),
                        lastLoginTime = System.currentTimeMillis(),
                        createTime = System.currentTimeMillis()
                    )

                    Result.success(loginData)
                } else {
                    val errorMessage = responseBody.message ?: "一键登录失败"
                    Result.failure(Exception(errorMessage))
                }
            } else {
                Result.failure(Exception("一键登录失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the login methods, this signals failure by throwing, not by returning a Result.
     */
    override suspend fun logout(voiceSeconds: Int?, documentCount: Int?) {
        try {
            // 调用后端登出接口
            val request = LogoutRequest(voiceSeconds, documentCount)

            val response = apiService.logout(request)

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Only the body code is checked here; data is not needed to treat logout as
                // successful.
                if (body.code == 200) {
                    // 清除用户信息
                    currentUser = null
                } else {
                    // This exception is caught by the catch below, so a rejected logout also
                    // clears the cache before it propagates.
                    throw Exception(body.message ?: "退出失败")
                }
            } else {
                throw Exception("退出失败: ${response.code()}")
            }
        } catch (e: Exception) {
            // 发生异常时也清除用户信息
            currentUser = null
            // The failure is rethrown, so callers still see it even though the local state is
            // already cleared. After any logout call, isLoggedIn returns false.
            throw e
        }
    }

    override fun getCurrentUser(): User? {
        return currentUser
    }

    /**
     * Login state comes only from the in-memory cache, so a new instance starts logged out until
     * one of the login methods succeeds.
     */
    override fun isLoggedIn(): Boolean {
        return currentUser != null
    }

    /**
     * Only the HTTP status and the body code are checked. On success the result is a fixed
     * message, and any response data is ignored.
     */
    override suspend fun sendVerificationCode(phone: String): Result<String> {
        return try {
            val request = SendCodeRequest(phoneNumber = phone)
            val response = apiService.sendVerificationCode(request)

            if (response.isSuccessful && response.body() != null) {
                val responseBody = response.body()!!
                if (responseBody.code == 200) {
                    Result.success("验证码发送成功")
                } else {
                    val errorMessage = responseBody.message ?: "发送验证码失败"
                    Result.failure(Exception(errorMessage))
                }
            } else {
                // As with login, the HTTP status code is added to the default message when the
                // transport-level call fails.
                Result.failure(Exception("发送验证码失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
