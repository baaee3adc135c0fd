/*
 * Reacts to login-screen values according to the mode fixed at construction. Mode 0 takes a
 * Boolean and, on true, opens the main screen. Mode 1 toasts a non-empty String. Mode 2 takes a
 * nullable pair of note id and scenario and opens the recording result screen. Any other mode
 * takes a Boolean loading flag and refreshes the code button, login button and loading view from
 * that flag, the typed account and the view model's current countdown.
 */
package app.login

import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.solvenia.vv.R
import com.solvenia.vv.ui.MainActivity
import com.solvenia.vv.ui.auth.CodeLoginActivity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class CodeLoginObserver(private val activity: CodeLoginActivity, private val mode: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    private fun applyState(value: Boolean) {
        when (mode) {
            0 -> {
                // 登录成功后跳转主界面并清空任务栈
                if (value) {
                    val intent = Intent(activity, MainActivity::class.java)
                    // With the task cleared, the login screen is no longer on the back stack, so
                    // Back from the main screen cannot return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
            else -> {
                // 根据加载状态刷新按钮和加载视图
                val input = activity.binding.etAccount.text?.toString() ?: ""
                val isValid = CodeLoginActivity.isValidAccount(input)
                // The button is enabled only when not loading and no countdown is running, and a
                // null countdown counts as 0. Example: loading false with countdown 30 leaves it
                // disabled and leaves its style to the countdown handling.
                activity.binding.btnGetCode.isEnabled = !value && (activity.viewModel.countdown.value ?: 0) == 0
                if (!value) {
                    val countdown = activity.viewModel.countdown.value
                    // 没有进行中的倒计时时，恢复获取验证码按钮的样式
                    if (countdown == null || countdown == 0) {
                        activity.binding.btnGetCode.backgroundTintList =
                            ContextCompat.getColorStateList(activity, R.color.primary_blue)
                        activity.binding.btnGetCode.setTextColor(ContextCompat.getColor(activity, R.color.white))
                        activity.binding.btnGetCode.strokeWidth = 0
                    }
                }
                // Login needs both conditions, not loading and a valid account, and the gray tint
                // marks that either one fails.
                activity.binding.btnLogin.isEnabled = !value && isValid
                activity.binding.btnLogin.backgroundTintList = ContextCompat.getColorStateList(
                    activity,
                    if (value || !isValid) R.color.gray_light else R.color.primary_blue
                )
                if (value) {
                    activity.binding.loadingView.visibility = View.VISIBLE
                    // The label is blanked while the loading view shows and set back to the fixed
                    // label once loading ends.
                    activity.binding.btnLogin.text = ""
                } else {
                    activity.binding.loadingView.visibility = View.GONE
                    activity.binding.btnLogin.text = "登录"
                }
            }
        }
    }

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> applyState(p1 as Boolean)
            1 -> {
                val msg = p1 as String
                if (msg.isNotEmpty()) Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val result = p1 as Pair<String, String>?
                result?.let { (noteId, scenario) ->
                    val intent = Intent(activity, RecordingFileResultActivity::class.java)
                    intent.putExtra("note_id", noteId)
                    intent.putExtra("transcription_scenario", scenario)
                    intent.putExtra("recordingType", "REALTIME")
                    intent.putExtra("syncStatus", "FAILED")
                    activity.startActivity(intent)
                    Toast.makeText(
                        activity,
                        "检测到你还有异常中断的记录是否保存",
                        Toast.LENGTH_LONG
                    ).show()
                    // Clearing the pending result keeps the same record from reopening the screen,
                    // and a null value passes through the let with no effect.
                    activity.viewModel.mutableResult.value = null
                }
            }
            else -> applyState(p1 as Boolean)
        }
        return Unit
    }
}
