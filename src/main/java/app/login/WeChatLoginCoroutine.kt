/*
 * Starts the WeChat login in the login view model's scope using the code delivered to the callback
 * activity, and shows a failure toast if starting it throws.
 */
package app.login

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.auth.coroutine.weChatLogin
import com.solvenia.vv.ui.auth.WeChatCallbackActivity
import kotlinx.coroutines.launch

/**
 * 微信协程类
 */
class WeChatLoginCoroutine(
    private val activity: WeChatCallbackActivity,
    private val wxCode: String?
) {
    fun run() {
        try {
            val viewModel = activity.loginViewModel
            // A null wxCode throws here, lands in the catch and produces the failure toast.
            val code = wxCode!!
            // launch returns at once, so errors thrown later inside weChatLogin are not caught by
            // this try.
            viewModel.viewModelScope.launch {
                viewModel.weChatLogin(code)
            }
        } catch (e: Exception) {
            Toast.makeText(
                activity,
                androidx.core.app.c_2.w("WeChatCallback", "调用登录接口异常", e, "登录失败: ")
                    .append(e.message).toString(),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
