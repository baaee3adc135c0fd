/*
 * Starts WeChat login by passing the authorization code to the view model. If that call throws, it
 * logs the error, hides the root layout, shows a toast and schedules LoginTimeoutRunnable with
 * kind 2 after 500 ms.
 */
package app.login

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.auth.coroutine.weChatLogin
import com.solvenia.vv.ui.auth.LoginActivity
import kotlinx.coroutines.launch

class WechatLoginCoroutine(
    private val activity: LoginActivity,
    private val code: String,
) {
    fun start() {
        try {
            val vm = activity.viewModel
            // Only exceptions thrown by this call reach the catch below; a failure reported later
            // through the view model is not handled here.
            vm.weChatLogin(code)
        } catch (e: Exception) {
            Log.e("QuickNote", "[LoginActivity] 微信登录异常", e)
            activity.binding.rootLayout.visibility = View.GONE
            Toast.makeText(activity, "微信登录失败: ${e.message}", Toast.LENGTH_SHORT).show()
            Handler(Looper.getMainLooper()).postDelayed(LoginTimeoutRunnable(activity, 2), 500L)
        }
    }

}
