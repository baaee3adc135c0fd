/*
 * Handles two login-screen clicks. Index 0 quits quickLogin and opens code login. Any other index
 * starts the login flow directly once wechatLoginStarted is set, and otherwise only after the
 * agreement dialog.
 */
package app.login

import android.view.View
import com.solvenia.vv.ui.auth.LoginActivity

class LoginClickListener(
    private val activity: LoginActivity,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (index == 0) {
            activity.quickLogin?.quitActivity()
            activity.navigateToCodeLogin()
        } else {
            if (activity.wechatLoginStarted) {
                activity.startWeChatLogin()
            } else {
                activity.showAgreementDialog { activity.startWeChatLogin() }
            }
        }
    }
}
