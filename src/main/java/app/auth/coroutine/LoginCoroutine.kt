/*
 * Runs a phone-and-code login and publishes its progress and outcome through the view model's
 * mutable fields. It gathers device details into a DeviceInfoDTO and calls loginWithCode. On
 * success it stores the tokens, user id and user profile, clears local data, refreshes remote
 * config and finally sets mutableLoggedIn; on failure the error text goes into mutablePhone. run
 * is a suspend function, so it must be called from a coroutine, and its finally block resets the
 * loading flag on every exit, including the early return.
 */
package app.auth.coroutine

import android.app.Application
import android.os.Build
import android.util.Log
import app.config.ConfigManager
import app.voice.AuthTokenStore
import app.voice.UserInfoCache
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import com.bumptech.glide.g_2
import com.bytedance.ads.convert.event.ConvertReportHelper
import com.solvenia.vv.QuickNoteApplication
import com.solvenia.vv.data.api.YidunLoginRequest
import com.solvenia.vv.data.repository.AuthRepository
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import org.koin.core.component.inject

/**
 * Coroutine: 验证码登录
 */
internal class LoginCoroutine(
    private val phone: String,
    private val viewModel: LoginViewModel,
    private val code: String
) {
    suspend fun run() {
        try {
            // Loading is raised before any work; the finally block lowers it on success, failure,
            // a thrown exception and the early return alike.
            viewModel.mutableLoading.value = true
            val stk = viewModel.accountRepository
            // An existing session has to be resolved before a new login; abort if it was not
            if (stk.isLoggedIn() && !viewModel.prepareForRelogin()) {
                viewModel.mutableLoading.value = false
                return
            }

            val oaid = viewModel.localCache.getDeviceId()
            val quickNoteApp = viewModel.getApplication<Application>() as? QuickNoteApplication
            val androidId = f_2.j()
            val deviceModel = f_2.h()
            val osVersion = f_2.p()
            val appVersion = f_2.f(viewModel.getApplication<Application>())
            val screenWidth = f_2.o(viewModel.getApplication<Application>())
            val screenHeight = f_2.n(viewModel.getApplication<Application>())
            val carrier = f_2.i(viewModel.getApplication<Application>())
            val timezone = f_2.k()
            val networkType = f_2.m(viewModel.getApplication<Application>())
            val deviceBrand = Build.MANUFACTURER
            // The arguments are positional, so their order must match the DTO constructor; the
            // OAID here comes from the static cachedOaid, while the oaid variable is sent
            // separately to loginWithCode.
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
                QuickNoteApplication.cachedOaid,
                quickNoteApp?.umengChannel,
                androidId,
            )

            val repo = viewModel.appStorage.value
            val apiResult = repo.loginWithCode(phone, code, oaid, deviceInfo)
            if (apiResult.isSuccess) {
                val loginResponse = apiResult.getOrThrow()
                val userId = loginResponse.user.id.toString()

                // A null refresh token is replaced by an empty string, so saveTokens never
                // receives null.
                viewModel.accountRepository.saveTokens(loginResponse.token, loginResponse.refreshToken ?: "")
                viewModel.accountRepository.saveUserId(userId)
                viewModel.localCache.login(userId)

                // This runs only after the new tokens and user id have been saved.
                viewModel.clearLocalDatabase()

                // The config refresh and the profile caching are each wrapped on their own, so an
                // exception in either is dropped without logging and does not stop the login that
                // is already persisted.
                try {
                    val syncManager: ConfigManager by viewModel.inject()
                    syncManager.fetchRemote(true)
                } catch (e: Exception) {
                }

                try {
                    UserInfoCache
                        .getInstance(viewModel.getApplication())
                        .saveUser(g_2.r(loginResponse.user))
                } catch (e: Exception) {
                }
                viewModel.clearCacheInBackground()

                // The registration event is sent only when this flag is true; a failure is logged
                // and does not change the login result.
                if (e_2.b_3) {
                    try {
                        ConvertReportHelper.onEventRegister("phone", true)
                    } catch (e: Exception) {
                        Log.e("TTAttributionManager", "上报注册事件失败: " + e.message, e)
                    }
                }

                // This is set last, so it becomes true only after every persistence step above has
                // finished.
                viewModel.mutableLoggedIn.value = true
            } else {
                val error = apiResult.exceptionOrNull()
                // A failed result without an exception shows no message; only loading is reset.
                if (error != null) {
                    Log.e("LoginViewModel", "登录接口调用失败", error)
                    viewModel.mutablePhone.value = error.message ?: "登录失败"
                }
            }
        } catch (e: Exception) {
            // Any exception from the steps above, including getOrThrow and the storage calls, ends
            // up here and uses the same fallback text as an API failure.
            Log.e("LoginViewModel", "登录流程异常", e)
            viewModel.mutablePhone.value = e.message ?: "登录失败"
        } finally {
            viewModel.mutableLoading.value = false
        }
    }
}
