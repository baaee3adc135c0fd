/*
 * Updates the get-code button from a countdown value and stores the last value in a shared IntRef.
 * A positive value disables the button and shows the remaining seconds. Zero or below re-enables
 * it with its normal label. Both branches apply the same blue tint, white text and zero stroke, so
 * the style does not depend on the previous state.
 */
package app.login

import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat

import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.CodeLoginActivity

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class CountdownObserver(
    private val lastSeconds: Ref.IntRef,
    private val activity: CodeLoginActivity
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val s = p1 as Int
        activity.binding.btnGetCode.apply {
            if (s > 0) {
                // 倒计时刚开始（上次为0）时，自动弹出键盘
                if (lastSeconds.element == 0 && s > 0) {
                    activity.binding.etCode.requestFocus()
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(activity.binding.etCode, InputMethodManager.SHOW_IMPLICIT)
                }

                text = "${s}秒后重试"
                isEnabled = false
                // 蓝色背景和白色文字
                backgroundTintList = androidx.core.content.ContextCompat.getColorStateList(activity, R.color.primary_blue)
                setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white))
                strokeWidth = 0
            } else {
                text = "获取验证码"
                isEnabled = true
                // 恢复蓝色背景和白色文字
                backgroundTintList = androidx.core.content.ContextCompat.getColorStateList(activity, R.color.primary_blue)
                setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.white))
                strokeWidth = 0
            }
        }
        // 更新lastSeconds为当前值
        lastSeconds.element = s
        return Unit
    }
}
