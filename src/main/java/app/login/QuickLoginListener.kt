/*
 * Handles the result of pre-fetching the mobile number for one-tap login on behalf of
 * LoginActivity, reading and writing that activity's fields. Both callbacks first cancel pending
 * handler work and set timeoutEnabled. On failure it calls quitActivity, hides the root layout,
 * and then either finishes the activity if back was pressed or falls back to code login. On
 * success it stores the number, passes it to onePass through a QuickLoginCallback, and posts a
 * LoginTimeoutRunnable 200 ms later.
 */
package app.login

import android.util.Log
import android.view.View
import android.widget.Toast
import com.bumptech.glide.e_2
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.solvenia.vv.ui.auth.LoginActivity
import java.util.Locale

/**
 * 预取号监听：失败时退回其他登录方式，成功时保存手机号并发起一键登录。
 *
 * 签名校验失败（-20005 / sign-invalid）时需在易盾「号码认证」后台核对包名与本机 APK 签名 MD5 是否已登记；
 * Debug 与 Release 使用不同签名，两套 MD5 都需分别配置。
 */
internal class QuickLoginListener(
    private val host: LoginActivity
) : QuickLoginPreMobileListener {

    override fun onGetMobileNumberError(YDToken: String, msg: String) {
        // Passing null removes every pending callback and message on this handler, so nothing
        // queued earlier runs after this result.
        host.mainHandler.removeCallbacksAndMessages(null)
        host.timeoutEnabled = true
        Log.e("QuickNote", "[LoginActivity] 预取号失败: msg=$msg")
        val u = msg.lowercase(Locale.ROOT)
        val isSignInvalid = u.contains("sign-invalid") || msg.contains("-20005")
        if (isSignInvalid) {
            try {
                // 读取本机 APK 签名 MD5，用于核对易盾后台登记
                e_2.g(host)
            } catch (e: Exception) {
                Log.e("QuickNote", "[PhoneAuthService] 打印签名校验提示失败", e)
            }
        }
        host.quickLogin?.quitActivity()
        host.binding.rootLayout.visibility = View.GONE
        Toast.makeText(host, "一键登录失败，请用其他方式登录", Toast.LENGTH_SHORT).show()
        if (host.backPressed) {
            host.finish()
        } else {
            host.navigateToCodeLogin()
        }
    }

    override fun onGetMobileNumberSuccess(YDToken: String, mobileNumber: String) {
        host.mainHandler.removeCallbacksAndMessages(null)
        host.timeoutEnabled = true
        // 保存预取到的手机号
        host.phoneAuthService.phoneNumber = mobileNumber
        host.quickLogin?.onePass(QuickLoginCallback(host, mobileNumber, 0))
        host.binding.root.postDelayed(LoginTimeoutRunnable(host, 1), 200L)
    }
}
