/*
 * Acts as a single function-typed callback whose meaning depends on kind. Kind 0 takes a Boolean
 * login result: on success it reports an event, closes the one-tap page, routes to the requested
 * return activity or MainActivity, and finishes. Kind 1 takes an error string and toasts it; a
 * WeChat error schedules a delayed LoginTimeoutRunnable, and a one-tap error falls back to code
 * login. Any other kind takes a Boolean that shows or hides the root layout. Both the kind-0 and
 * fallback paths go through handleResult.
 */
package app.login

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.service.EventReportService
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.LoginActivity

class LoginResultCallback(
    private val activity: LoginActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * value is true for success in kind 0, and means "show the root layout" for every other kind.
     */
    private fun handleResult(value: Boolean) {
        when (kind) {
            0 -> {
                if (value) {
                    val pendingId = activity.sessionProvider
                    // The success event is queued with the user id taken from accountValidator at
                    // this moment.
                    pendingId.enqueueEvent("点击登录-登录成功", "LoginActivity", null, activity.accountValidator.getUserId())
                    val returnToActivity = activity.intent.getStringExtra("return_to_activity")
                    activity.quickLogin?.quitActivity() // the one-tap page, when this screen opened one
                    if (returnToActivity != null) {
                        try {
                            // The extra holds a fully qualified class name; if it does not
                            // resolve, the ClassNotFoundException branch falls back to
                            // MainActivity.
                            val targetClass = Class.forName(returnToActivity)
                            val intent = Intent(activity, targetClass)
                            // Only MainActivity clears the existing task; any other return target
                            // is started on top of the current stack.
                            if (targetClass == MainActivity::class.java) {
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            activity.startActivity(intent)
                        } catch (e: ClassNotFoundException) {
                            val intent = Intent(activity, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            activity.startActivity(intent)
                        }
                    } else {
                        val intent = Intent(activity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                    }
                    // The login screen finishes after every successful route, so Back never
                    // returns to it; a false result in kind 0 does nothing.
                    activity.finish()
                }
            }
            else -> {
                if (value) {
                    activity.binding.rootLayout.visibility = View.VISIBLE
                } else {
                    // The layout is hidden only when loggedIn is false or still null, so a late
                    // false never hides an already logged-in screen.
                    val loginStatus = activity.viewModel.loggedIn.value
                    if (loginStatus != true) {
                        activity.binding.rootLayout.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun invoke(arg: Any?) {
        when (kind) {
            0 -> {
                // arg must be a Boolean here; any other type throws ClassCastException from the
                // cast.
                handleResult(arg as Boolean)
                return
            }
            1 -> {
                val error = arg as String
                // An empty error string is ignored entirely: no log, no toast, no layout change.
                if (error.isNotEmpty()) {
                    val message = "登录错误: $error"
                    Log.e("QuickNote", "[LoginActivity] $message")
                    activity.binding.rootLayout.visibility = View.GONE
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                    // The match is case-sensitive, so only these three spellings are detected;
                    // "WECHAT", for example, falls through to the one-tap check.
                    if (error.contains("微信") || error.contains("wechat") || error.contains("WeChat")) {
                        // Runs LoginTimeoutRunnable with kind 3 after 500 ms on the main looper,
                        // which lets the toast appear first.
                        Handler(Looper.getMainLooper()).postDelayed(LoginTimeoutRunnable(activity, 3), 500L)
                    } else if (error.contains("一键登录") && !activity.backPressed) {
                        activity.quickLogin?.quitActivity()
                        activity.navigateToCodeLogin()
                    }
                }
            }
            else -> {
                handleResult(arg as Boolean)
            }
        }
    }

}
