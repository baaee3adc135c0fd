/*
 * Click listener that opens WebViewActivity with the given URL, titled as the privacy policy or
 * the user agreement. Only type 0 selects the privacy policy. Any other value, including a
 * negative one, selects the user agreement. If the activity fails to start, the exception is
 * logged and shown in a short toast instead of propagating.
 */
package app.login

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.auth.OauthActivity
import com.solvenia.vv.ui.web.WebViewActivity

//点击隐私政策和用户协议设置的监听器
class QuotaType(
    private val url: String,
    private val activity: OauthActivity,
    private val type: Int // 0 为隐私政策，其余为用户协议
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (type == 0) {
            // The two branches differ only in the title extra and in the log and toast text.
            try {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", "隐私政策")
                activity.startActivity(intent)
            } catch (e: Exception) {
                Log.e("QuickNote", "[OauthActivity] 打开隐私政策页面失败", e)
                Toast.makeText(activity, "打开隐私政策页面失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        } else {
            try {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", "用户协议")
                activity.startActivity(intent)
            } catch (e: Exception) {
                Log.e("QuickNote", "[OauthActivity] 打开用户协议页面失败", e)
                Toast.makeText(activity, "打开用户协议页面失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
