/*
 * Reacts to values from the callback screen by mode. Mode 0 takes a Boolean and, when true, opens
 * the main screen on a cleared task and closes this one. Any other mode takes an error String and,
 * if it is non-empty, logs it, toasts it and closes the screen. False and empty strings are
 * ignored.
 */
package app.login

import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.WeChatCallbackActivity

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class WeChatCallbackObserver(private val activity: WeChatCallbackActivity, private val mode: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                val isLoading = p1 as Boolean
            if (isLoading) {
                // 跳转主界面
                val intent = Intent(activity, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                activity.startActivity(intent)
                activity.finish()
            }
            }
            else -> {
                val error = p1 as String
            if (error.isNotEmpty()) {
                Log.e("WeChatCallback", "微信登录失败: $error")
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show()
                activity.finish()
            }
            }
        }
        return Unit
    }
}
