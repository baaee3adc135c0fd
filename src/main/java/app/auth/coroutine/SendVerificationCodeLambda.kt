/*
 * Requests a verification code, then runs a once-per-second countdown from 60 to 0 into
 * mutableError. On failure the message goes into mutablePhone, and finally always clears
 * mutableLoading.
 */
package app.auth.coroutine

import androidx.lifecycle.viewModelScope
import com.solvenia.vv.ui.auth.viewmodel.LoginViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 发送验证码
 */
suspend fun LoginViewModel.sendCode(phoneNumber: String) {
        mutableLoading.value = true
        try {
            val authRepositoryResult = appStorage.value
            authRepositoryResult.sendVerificationCode(phoneNumber).getOrThrow()
            
            // 启动倒计时
            coroutineJob?.cancel()
            coroutineJob = viewModelScope.launch {
                for (i in 60 downTo 0) {
                    mutableError.value = i
                    delay(1000)
                }
            }
        } catch (e: Exception) {
            mutablePhone.value = e.message ?: "发送验证码失败"
        } finally {
            mutableLoading.value = false
        }
    }
