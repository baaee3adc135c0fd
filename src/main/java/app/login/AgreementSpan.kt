/*
 * Link span for agreement text. A click shows a short toast naming the privacy policy (type 0),
 * the user agreement (type 1) or, for any other type, the one-click login agreement. When drawn,
 * the link uses the primary blue color and has no underline.
 */
package app.login

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.LoginActivity

class AgreementSpan(
    private val activity: LoginActivity,
    private val type: Int // 0: 隐私政策, 1: 用户协议, 其他: 一键登录协议
) : ClickableSpan() {
    override fun onClick(widget: View) {
        when (type) {
            0 -> {
                // 隐私政策点击事件
                Toast.makeText(activity, "隐私政策", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // 用户协议点击事件
                Toast.makeText(activity, "用户协议", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // 一键登录协议点击事件
                Toast.makeText(activity, "一键登录协议", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // The super call applies the default link styling first, and the two lines after it then
        // override the color and the underline.
        super.updateDrawState(ds)
        // 设置链接颜色
        ds.color = ContextCompat.getColor(activity, R.color.primary_blue)
        ds.isUnderlineText = false
    }
}
