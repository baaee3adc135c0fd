/*
 * Exchanges a WeChat authorization code for a logged-in session inside viewModelScope. It packs
 * device details into a DeviceInfoDTO and calls loginWithWeChat; on success it stores the tokens
 * and user id, switches the local cache to that user, then runs best-effort follow-ups, each in
 * its own try, so their failures leave the login intact. Progress and outcome are reported through
 * the view model's _loading, _isLoggedIn and _phone flows, with error text going into _phone.
 */
package app.auth.coroutine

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

fun LoginViewModel.weChatLogin(code: String) {
    viewModelScope.launch {
        try {
            _loading.value = true
            // 已登录时先确认能否继续，不能则结束本次登录
            if (accountRepository.isLoggedIn() && !prepareForRelogin()) {
                _loading.value = false
                return@launch
            }
            
            val localCache = localCache
            val currentAnonId = localCache.getDeviceId()
            val appCtx = this@weChatLogin.getApplication<android.app.Application>()
            
            // 构建设备信息
            val app = appCtx as? QuickNoteApplication
            val androidId = f_2.j()
            // Arguments are positional, so their order must match the DeviceInfoDTO constructor;
            // the ninth slot is deliberately null.
            val deviceInfo = YidunLoginRequest.DeviceInfoDTO(
                "Android",
                f_2.h(),
                f_2.p(),
                f_2.f(appCtx),
                f_2.o(appCtx),
                f_2.n(appCtx),
                f_2.i(appCtx),
                f_2.k(),
                null,
                f_2.m(appCtx),
                Build.MANUFACTURER,
                QuickNoteApplication.cachedOaid,
                app?.umengChannel,
                androidId
            )
            
            // 调用微信登录接口
            val result = appStorage.value.loginWithWeChat(code, currentAnonId, deviceInfo)
            
            // onSuccess runs inline, so an exception thrown by saveTokens or saveUserId escapes to
            // the outer catch and ends up as error text in _phone.
            result.onSuccess { loginResp ->
                val userIdStr = loginResp.user.id.toString()
                // A missing refresh token is stored as an empty string, so saveTokens never
                // receives null.
                accountRepository.saveTokens(loginResp.token, loginResp.refreshToken ?: "")
                accountRepository.saveUserId(userIdStr)
                
                // 写入活跃用户并清理无效缓存
                localCache.login(userIdStr)
                clearLocalDatabase()
                
                // 获取远程配置
                try {
                    // The Koin delegate resolves on first access in fetchRemote, so a missing
                    // binding throws here and is swallowed along with fetch errors.
                    val configManager by inject<ConfigManager>()
                    configManager.fetchRemote(true)
                } catch (_: Exception) {
                    // 配置获取失败不影响登录流程
                }
                
                // 写入用户信息缓存
                try {
                    UserInfoCache.getInstance(appCtx).saveUser(g_2.r(loginResp.user))
                } catch (_: Exception) {}
                
                // 获取并保存会员信息
                try {
                    val userInfoResp = clearService.getCurrentUserInfo()
                    // Membership is written only when the HTTP call succeeds, the body is
                    // non-null, isSuccess holds and data is non-null; otherwise the cache keeps
                    // whatever it had.
                    if (userInfoResp.isSuccessful) {
                        userInfoResp.body()?.let { apiResp ->
                            if (apiResp.isSuccess()) {
                                val userInfo = apiResp.data
                                if (userInfo != null) {
                                    // valueOf is case-sensitive, so any memberType that is not an
                                    // exact constant name falls back to FREE.
                                    val subscriptionType = try {
                                        SubscriptionType.valueOf(userInfo.memberType)
                                    } catch (e: IllegalArgumentException) {
                                        SubscriptionType.FREE
                                    }
                                    UserInfoCache.getInstance(appCtx).saveMembership(subscriptionType, userInfo.memberExpireTime)
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // 会员信息获取失败不影响登录流程
                }
                
                clearCacheInBackground()
                
                // 穿山甲归因：上报注册事件
                if (e_2.b_3) {
                    try {
                        ConvertReportHelper.onEventRegister("wechat", true)
                    } catch (e: Exception) {
                        Log.e("TTAttributionManager", "上报注册事件失败: ${e.message}", e)
                    }
                }
                
                // Set only after every follow-up step has finished, so observers see the logged-in
                // state once the caches are written.
                _isLoggedIn.value = true
            }.onFailure {
                Log.e("LoginViewModel", "微信登录接口调用失败", it)
                _phone.value = it.message ?: "微信登录失败"
            }
        } catch (e: Exception) {
            Log.e("LoginViewModel", "微信登录流程异常", e)
            _phone.value = e.message ?: "微信登录失败"
        } finally {
            // Clears the loading flag on every exit path, including success, failure and the early
            // return.
            _loading.value = false
        }
    }
}
