/*
 * Handles login callbacks for the one-tap screen. With actionType 0, the result is a Boolean
 * success flag; any other actionType treats it as an error message string.
 */
package app.login

import android.content.Intent
import android.widget.Toast
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.OauthActivity

class OauthResultHandler(
    private val activity: OauthActivity,
    private val actionType: Int
) : Function1<Any?, Unit> {
    override fun invoke(result: Any?) {
        when (actionType) {
            0 -> {
                // A result of the wrong type throws ClassCastException; a false result does
                // nothing.
                val isSuccess = result as Boolean
                if (isSuccess) {
                    // 关键点 1：直接跳转到 MainActivity
                    val intent = Intent(activity, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK opens MainActivity as the root of a fresh task, so
                    // Back cannot return to the login screens.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)

                    // 关键点 2：关闭 SDK 附带的那个原生授权页窗口
                    activity.phoneAuthService.quickLogin?.quitActivity()

                    // 关键点 3：关闭自己
                    activity.finish()
                }
            }
            else -> {
                // An empty message is skipped, so no blank toast appears.
                val errorMessage = result as String
                if (errorMessage.isNotEmpty()) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
