/*
 * Runs a one-tap phone login: it shows loading, prepares the device again when already logged in,
 * builds a device-info request and calls the login endpoint through appStorage. On success it
 * stores the tokens and user id, clears the local database, and then refreshes remote config, the
 * cached user and membership in separate best-effort blocks, so a failure in one leaves the others
 * and the login itself untouched. Any failure puts an error message into the phone state, and the
 * finally block always clears loading.
 */
package app.auth.coroutine

import android.app.Application
import android.os.Build
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.config.ConfigManager
import app.voice.UserInfoCache
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import com.bumptech.glide.g_2
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.api.YidunLoginRequest
import com.solvenia.vv.data.model.SubscriptionType
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * 易盾一键登录接口
 * @param yiDunUUID 易盾SDK返回的用户标识
 * @param token     易盾SDK返回的认证凭据
 */
fun LoginViewModel.YidunLogin(yiDunUUID: String, token: String, phone: String) {
    viewModelScope.launch {
        mutableLoading.value = true
        try {
            // 检查是否已登录
            val isLoggedIn = accountRepository.isLoggedIn()

            // Logging in over an existing session first needs prepareForRelogin to succeed; when
            // it returns false the login stops here.
            if (isLoggedIn) {
                // 已登录，先添加设备；失败则结束
                if (!prepareForRelogin()) {
                    mutableLoading.value = false
                    // Returning from inside the try still runs the finally block, so loading is
                    // cleared on this path too.
                    return@launch
                }
            }

            // 生成设备UUID
            val deviceUUID = localCache.getDeviceId()


            // 调用易盾登录接口
            val application = getApplication<Application>()

            val androidId = f_2.j()
            val deviceModel = f_2.h()
            val osVersion = f_2.p()
            val appVersion = f_2.f(application)
            val screenWidth = f_2.o(application)
            val screenHeight = f_2.n(application)
            val carrier = f_2.i(application)

            val timezone = f_2.k()
            val networkType = f_2.m(application)

            val deviceBrand = Build.MANUFACTURER
            val oaid = QuickNoteApplication.cachedOaid
            val channel = (application as? QuickNoteApplication)?.umengChannel

            // Arguments are positional in the DTO constructor's order; the platform is always
            // "Android" and one field is left null.
            val deviceInfo = YidunLoginRequest.DeviceInfoDTO(
                "Android",
                deviceModel,
                osVersion,
                appVersion,
                screenWidth,
                screenHeight,
                carrier,
                timezone,
                null,
                networkType,
                deviceBrand,
                oaid,
                channel,
                androidId
            )
            // The endpoint reports failure as a Result, while exceptions thrown anywhere else in
            // this block go to the outer catch.
            val result =
                appStorage.value.loginWithYidun(yiDunUUID, token, phone, deviceUUID, deviceInfo)

            // If saveTokens or clearLocalDatabase throws, the outer catch handles it, so
            // mutableLoggedIn is never set and the error message is shown.
            result.fold(onSuccess = { loginResponse ->
                val response = loginResponse.user.id.toString()

                accountRepository.saveTokens(loginResponse.token, loginResponse.refreshToken ?: "")
                accountRepository.saveUserId(response)
                localCache.login(response)

                clearLocalDatabase()
                // 主动拉取会员状态
                try {
                    // The by inject() delegate resolves lazily, so a missing binding throws here
                    // and is swallowed without affecting the login.
                    val configManager: ConfigManager by inject()
                    configManager.fetchRemote(true)
                } catch (e: Exception) {
                }
                // 保存用户信息
                try {
                    val userInfoCache = UserInfoCache.getInstance(getApplication())
                    userInfoCache.saveUser(g_2.r(loginResponse.user))
                } catch (e: Exception) {
                }
                // 从服务器同步会员信息
                try {
                    // Membership is saved only when the HTTP call succeeds, the body reports
                    // success and its data is non-null; otherwise the cache is left as it was.
                    val response = clearService.getCurrentUserInfo()
                    if (response.isSuccessful && response.body()?.isSuccess() == true) {
                        response.body()?.data?.let { userInfo ->
                            UserInfoCache.getInstance(getApplication()).saveMembership(
                                try {
                                    // valueOf matches the exact constant name, so any other
                                    // memberType string, such as one differing only in case, falls
                                    // back to FREE.
                                    SubscriptionType.valueOf(userInfo.memberType)
                                } catch (ignored: IllegalArgumentException) {
                                    SubscriptionType.FREE
                                },
                                userInfo.memberExpireTime
                            )
                        }
                    }
                } catch (e: Exception) {
                }

                clearCacheInBackground()

                // 仅在 SDK 初始化后上报注册事件
                if (e_2.b_3) {
                    // A failure to report the registration event is only logged; it does not stop
                    // mutableLoggedIn from being set.
                    try {
                        ConvertReportHelper.onEventRegister("phone", true)
                    } catch (e: Exception) {
                        Log.e("TTAttributionManager", "上报注册事件失败: ${e.message}", e)
                    }
                }
                mutableLoggedIn.value = true
            }, onFailure = { throwable ->
                Log.e("LoginViewModel", "网易易盾登录接口调用失败", throwable)
                Log.e("LoginViewModel", "具体错误原因: ${throwable.message}")
                mutablePhone.value = "一键登录失败，请用其他方式登录"
            })
        } catch (e: Exception) {
            // This catch covers any exception from the request building or the success handling
            // that no inner try already caught.
            Log.e("LoginViewModel", "网易易盾登录流程异常", e)
            Log.e("LoginViewModel", "具体错误原因: ${e.message}")
            mutablePhone.value = "一键登录失败，请用其他方式登录"
        } finally {
            // Runs on every exit, so loading never stays set after the coroutine ends.
            mutableLoading.value = false
        }
    }
}
