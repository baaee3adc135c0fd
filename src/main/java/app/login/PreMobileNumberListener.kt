/*
 * Handles the mobile-number prefetch that comes before one-tap login. On failure it logs, shows a
 * toast, closes the QuickLogin page and finishes the activity. On success it starts onePass with a
 * QuickLoginCallback built from the same activity and QuickLogin.
 */
package app.login

import android.util.Log
import android.widget.Toast
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.solvenia.vv.ui.auth.OauthActivity

class PreMobileNumberListener(
    private val token: QuickLogin?,
    private val activity: OauthActivity
) : QuickLoginPreMobileListener {
    override fun onGetMobileNumberError(ydToken: String, msg: String) {
        Log.e("QuickNote", "[OauthActivity] 预取号失败: msg=$msg")
        Toast.makeText(
            activity,
            "一键登录拉取失败",
            Toast.LENGTH_SHORT
        ).show()
        // The safe call lets a null QuickLogin still finish the activity on error.
        token?.quitActivity()
        activity.finish()
    }

    override fun onGetMobileNumberSuccess(
        ydToken: String,
        mobileNumber: String
    ) {
        // token!! throws NullPointerException if the listener was built with a null QuickLogin.
        token!!.onePass(QuickLoginCallback(activity, token, 1))
    }
}
