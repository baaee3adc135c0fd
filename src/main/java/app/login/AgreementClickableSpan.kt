/*
 * Styles and handles the tappable phrases in the agreement prompt dialog. A click shows a toast
 * naming the document for id: 0 for the privacy policy, 1 for the user agreement, any other value
 * for the one-tap login agreement. Every id is drawn the same way: primary blue with no underline.
 */
package app.login

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.AgreementPromptDialogFragment

class AgreementClickableSpan(
    private val context: AgreementPromptDialogFragment,
    private val id: Int
) : ClickableSpan() {

    // 第一个函数：处理文字的可点击事件
    override fun onClick(widget: View) {
        when (id) {
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when the span is tapped.
            0 -> Toast.makeText(context.requireContext(), "隐私政策", Toast.LENGTH_SHORT).show()
            1 -> Toast.makeText(context.requireContext(), "用户协议", Toast.LENGTH_SHORT).show()
            else -> Toast.makeText(context.requireContext(), "一键登录协议", Toast.LENGTH_SHORT).show()
        }
    }

    // 第二个函数：处理文字的样式（颜色、下划线）
    override fun updateDrawState(ds: TextPaint) {
        when (id) {
            0 -> {
                super.updateDrawState(ds)
                // super runs first because it sets the default link colour and underline; the two
                // lines after it override both, and reversing the order would bring the underline
                // back.
                ds.color = ContextCompat.getColor(context.requireContext(), R.color.primary_blue)
                ds.isUnderlineText = false
            }
            1 -> {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context.requireContext(), R.color.primary_blue)
                ds.isUnderlineText = false
            }
            else -> {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context.requireContext(), R.color.primary_blue)
                ds.isUnderlineText = false
            }
        }
    }
}
