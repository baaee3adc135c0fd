/*
 * Handles the quick-login callback for privacy terms that were not agreed, branching on type. Type
 * 0 only stores the one-click button on a LoginActivity and returns false. Any other type stores
 * the button on an OauthActivity. It then shows a consent dialog at 85% of the screen width whose
 * text links both documents through OauthClickableSpan. The continue button calls agreePrivacy()
 * before dismissing, and the method returns true.
 */
package app.login

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.netease.nis.quicklogin.listener.LoginListener
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.auth.OauthActivity

class LoginPrivacyListener(
    private val activity: AppCompatActivity,
    private val type: Int
) : LoginListener {
    override fun onDisagreePrivacy(eleasyPrivacy: TextView?, oneKeyLoginButton: Button?): Boolean {
        when (type) {
            0 -> {
                // 保存登录按钮引用以便后续使用
                (activity as LoginActivity).loginButton = oneKeyLoginButton
                return false
            }
            else -> {
                val oauthActivity = activity as OauthActivity
                oauthActivity.loginButton = oneKeyLoginButton
                
                val dialogView = LayoutInflater.from(oauthActivity).inflate(R.layout.dialog_agreement_prompt, null)

                val widthPixels = oauthActivity.resources.displayMetrics.widthPixels
                // For example, a 1080-pixel-wide screen gives 918, since toInt() drops the
                // fraction.
                val desiredWidth = (widthPixels * 0.85f).toInt()

                dialogView.minimumWidth = desiredWidth
                // Inflating with a null parent leaves layoutParams null, so the fallback creates
                // new params with the desired width and a wrap-content height.
                dialogView.layoutParams = dialogView.layoutParams?.apply {
                    width = desiredWidth
                } ?: android.view.ViewGroup.LayoutParams(
                    desiredWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                )
                
                val agreementDialog = AlertDialog.Builder(oauthActivity)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()
                
                // A transparent window background lets the inflated layout's own background show
                // instead of the dialog's default one.
                agreementDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                
                // 设置协议内容（带点击链接）
                val tvDialogContent = dialogView.findViewById<TextView>(R.id.tv_content)
                val span = SpannableString("我已阅读并同意《隐私政策》和《用户协议》")
                
                // 隐私政策链接
                val privacyStart = span.toString().indexOf("《隐私政策》")
                span.setSpan(
                    OauthClickableSpan(oauthActivity, 0),
                    privacyStart,
                    privacyStart + "《隐私政策》".length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                
                // 用户协议链接
                val agreementStart = span.toString().indexOf("《用户协议》")
                span.setSpan(
                    OauthClickableSpan(oauthActivity, 1),
                    agreementStart,
                    agreementStart + "《用户协议》".length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                
                tvDialogContent.text = span
                // Without LinkMovementMethod, the TextView would not pass taps on to the clickable
                // spans.
                tvDialogContent.movementMethod = LinkMovementMethod.getInstance()
                
                // 取消按钮
                dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
                    .setOnClickListener { 
                        agreementDialog.dismiss() 
                    }
                
                // 确定按钮
                dialogView.findViewById<MaterialButton>(R.id.btn_continue)
                    .setOnClickListener {
                        oauthActivity.agreePrivacy()
                        agreementDialog.dismiss()
                    }
                
                agreementDialog.show()
                // The width is set again after show() so that it applies to the window actually
                // shown.
                agreementDialog.window?.setLayout(
                    desiredWidth,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                )
                
                return true
            }
        }
    }
}
