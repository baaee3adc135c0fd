/*
 * Opens a legal document link in WebViewActivity, passing the stored url and a Chinese page title
 * as intent extras. If starting the activity throws, the error is logged under the QuickNote tag
 * and shown in a short toast.
 */
package app.login

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.auth.LoginActivity
import com.solvenia.vv.ui.web.WebViewActivity

/**
 * url is sent unchanged as the "url" extra, and kind selects only the title and the error texts,
 * never the address.
 */
class AgreementLinkClickListener(
    private val url: String,
    private val activity: LoginActivity,
    private val kind: Int,
) : View.OnClickListener {
    // Kind 0 opens the privacy policy, any other kind opens the user agreement
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                try {
                    val intent = Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", url)
                        putExtra("title", "隐私政策")
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("QuickNote", "[LoginActivity] 打开隐私政策页面失败", e)
                    Toast.makeText(activity, "打开隐私政策页面失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                try {
                    val intent = Intent(activity, WebViewActivity::class.java).apply {
                        putExtra("url", url)
                        putExtra("title", "用户协议")
                    }
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("QuickNote", "[LoginActivity] 打开用户协议页面失败", e)
                    Toast.makeText(activity, "打开用户协议页面失败: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
