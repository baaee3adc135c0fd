/*
 * Receives the quick-login token results and routes them by type. Type 0 drives a LoginActivity
 * and any other value an OauthActivity, and each cast fails if the activity does not match.
 * payload must be the phone number String for type 0 successes and a QuickLogin for the other
 * type's errors. Cancellation and errors close the quick-login page and leave. A success either
 * stores the token for the agreement-dialog path or logs in at once.
 */
package app.login

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.auth.OauthActivity
import kotlinx.coroutines.launch

class QuickLoginCallback(
    private val activity: AppCompatActivity,
    private val payload: Any?,
    private val type: Int
) : QuickLoginTokenListener {

    override fun onCancelGetToken() {
        when (type) {
            0 -> {
                val loginAct = activity as LoginActivity
                loginAct.quickLogin?.quitActivity()
                loginAct.binding.rootLayout.visibility = View.GONE
                loginAct.finish()
            }
            else -> {
                (activity as OauthActivity).finish()
            }
        }
    }

    override fun onGetTokenError(token: String, code: Int, msg: String) {
        val message = "一键登录失败: code=$code, msg=$msg"
        when (type) {
            0 -> {
                Log.e("QuickNote", "[LoginActivity] $message")
                val loginAct = activity as LoginActivity
                loginAct.quickLogin?.quitActivity()
                loginAct.binding.rootLayout.visibility = View.GONE
                Toast.makeText(loginAct, "一键登录失败，请用其他方式登录", Toast.LENGTH_SHORT).show()
                // After a failure, a pending back press closes the screen; otherwise the user is
                // sent to code login.
                if (loginAct.backPressed) {
                    loginAct.finish()
                } else {
                    loginAct.navigateToCodeLogin()
                }
            }
            else -> {
                Log.e("QuickNote", "[OauthActivity] $message")
                val oauthAct = activity as OauthActivity
                Toast.makeText(oauthAct, "一键登录获取token失败", Toast.LENGTH_SHORT).show()
                // For the other type, the QuickLogin instance comes through payload rather than
                // from the activity.
                val quickLogin = payload as QuickLogin
                quickLogin.quitActivity()
                oauthAct.finish()
            }
        }
    }

    override fun onGetTokenSuccess(token: String, accessCode: String) {
        when (type) {
            0 -> {
                val loginAct = activity as LoginActivity
                // When WeChat login has not started, the token and access code are saved first
                // because loginWithPhone reads them back from the activity. The login itself only
                // runs once the agreement dialog's callback fires.
                if (!loginAct.wechatLoginStarted) {
                    loginAct.quickLoginToken = token
                    loginAct.pendingCodeText = accessCode

                    loginAct.quickLogin?.quitActivity()

                    // 显示协议确认弹窗
                    loginAct.showAgreementDialog( {
                        loginAct.lifecycleScope.launch {
                            loginWithPhone(loginAct, payload as String)
                        }
                    })
                } else {
                    // With WeChat login already started, the fresh values are passed straight to
                    // loginWithToken and the root layout is made visible.
                    loginAct.quickLogin?.quitActivity()
                    loginAct.binding.rootLayout.visibility = View.VISIBLE
                    loginAct.lifecycleScope.launch {
                        loginWithToken(loginAct, payload as String, token, accessCode)
                    }
                }
            }
            else -> {
                val oauthAct = activity as OauthActivity
                oauthAct.lifecycleScope.launch {
                    oauthAct.performQuickLogin(token, accessCode)
                }
            }
        }
    }
}
