/*
 * Handles taps on about-screen rows by position. Position 0 starts an email to a fixed feedback
 * address through a chooser. If starting fails, it falls back to a plain-text share chooser, and
 * then to a short toast. Any other position closes the activity.
 */
package app.about.listener

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.about.AboutActivity

class AboutClickListener(val activity: AboutActivity, val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (position) {
            0 -> {
                val emailAddress = "feedback@mail.example"
                
                // 创建邮件Intent
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    // ACTION_SENDTO with a mailto: URI restricts matches to apps that handle
                    // mailto links; the address is also put in EXTRA_EMAIL.
                    data = Uri.parse("mailto:$emailAddress")
                    putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                }
                
                val chooser = Intent.createChooser(emailIntent, "选择邮件应用")
                // 检查是否有应用可以处理邮件Intent
                try {
                    activity.startActivity(chooser)
                } catch (e: Exception) {
                    // 如果没有邮件应用，尝试使用其他方式
                    val fallbackIntent = Intent(Intent.ACTION_SEND).apply {
                        // Without mailto data, any app accepting text/plain may be offered; the
                        // subject and body are left empty.
                        type = "text/plain"
                        putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
                        putExtra(Intent.EXTRA_SUBJECT, "")
                        putExtra(Intent.EXTRA_TEXT, "")
                    }
                    try {
                        val fallbackChooser = Intent.createChooser(fallbackIntent, "选择应用")
                        activity.startActivity(fallbackChooser)
                    } catch (e2: Exception) {
                        // 如果都无法处理，提示用户
                        Toast.makeText(activity, "未找到可用的邮件应用", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                // Every position other than 0, negative ones included, only finishes the activity.
                activity.finish()
            }
        }
    }
}
