/*
 * Runs delayed login-screen steps chosen by index. Index 0 is a one-shot timeout fallback to code
 * login, 1 clicks the login button, 2 and 3 open code login, and any other value hides the root
 * layout.
 */
package app.login

import android.view.View
import com.solvenia.vv.ui.auth.LoginActivity

class LoginTimeoutRunnable(
    private val activity: LoginActivity,
    private val index: Int,
) : Runnable {
    override fun run() {
        if (index != 0) {
            if (index == 1) {
                activity.loginButton?.performClick()
                return
            }
            if (index == 2) {
                activity.navigateToCodeLogin()
                return
            }
            if (index == 3) {
                activity.navigateToCodeLogin()
                return
            }
            activity.binding.rootLayout.visibility = View.GONE
            return
        }
        // timeoutEnabled is set first, so a second run does nothing. A finishing activity is left
        // alone.
        if (!activity.timeoutEnabled && !activity.isFinishing) {
            activity.timeoutEnabled = true
            activity.quickLogin?.quitActivity()
            activity.binding.rootLayout.visibility = View.GONE
            activity.navigateToCodeLogin()
        }
    }
}
