/*
 * Turns a click into one of three outcomes on OauthActivity, chosen by action and by the
 * activity's hasStarted flag.
 */
package app.login

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.auth.OauthActivity

// 授权页按钮点击：action 为 0 时关闭页面，否则验证协议勾选并跳转到微信登录
class QuotaWarningButtonListener(
    private val activity: OauthActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.finish()
            else -> {
                if (activity.hasStarted) {
                    // 协议已勾选，跳转到登录页面并指定微信登录
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.putExtra("login_type", "wechat")
                    activity.startActivity(intent)
                    // Finishing right after startActivity takes this page off the back stack, so
                    // going back from LoginActivity does not return here.
                    activity.finish()
                } else {
                    // 协议未勾选，提示用户勾选协议
                    Toast.makeText(activity, "请先勾选同意下方协议", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
