/*
 * Drives the tappable policy links on the one-tap login screen. A click shows a toast naming the
 * privacy policy for id 0 or the user agreement for any other id. Every link is drawn in primary
 * blue without underline.
 */
package app.login

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.solvenia.vv.R
import com.solvenia.vv.ui.auth.OauthActivity

class OauthClickableSpan(
    private val activity: OauthActivity,
    private val id: Int
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // id 区分是“隐私政策”(0) 还是“用户协议”(其他)
        val msg = if (id == 0) "隐私政策" else "用户协议"
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun updateDrawState(ds: TextPaint) {
        when (id) {
            0 -> {
                // Calling super first keeps the default link state, then the colour and underline
                // it set are replaced.
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.primary_blue)
                ds.isUnderlineText = false
            }
            else -> {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.primary_blue)
                ds.isUnderlineText = false
            }
        }
    }
}
