/*
 * Handles clicks on the privacy settings screen. The action is chosen by the actionId given at
 * construction: 0 asks for the record-audio permission, 1 opens storage access settings, 2 asks
 * for the phone-state permission, and 3 opens the privacy policy in WebViewActivity. Any other id
 * finishes the activity. Permission requests and the fallback to app settings are handed to the
 * activity's own methods.
 */
package privacysettings

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.Toast
import app.config.ConfigManager
import com.solvenia.vv.ui.privacy.PrivacySettingsActivity
import com.solvenia.vv.ui.web.WebViewActivity

internal class PrivacySettingsClickListener(private val activity: PrivacySettingsActivity, private val actionId: Int) :
    View.OnClickListener {
    override fun onClick(it: View) {
        when (actionId) {
            INITIAL_COUNT -> {
                // 1. 申请录音权限
                activity.requestPermission(Manifest.permission.RECORD_AUDIO, "录音权限")
            }

            1 -> {
                // 2. 申请存储权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+ 需要申请所有文件访问权限
                    try {
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        intent.data = Uri.parse("package:" + activity.packageName)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        // 如果无法跳转到特定应用的权限页面，跳转到应用设置页面
                        activity.openAppSettings()
                    }
                } else {
                    activity.openAppSettings()
                }
            }

            2 -> {
                // 3. 申请电话权限
                activity.requestPermission(Manifest.permission.READ_PHONE_STATE, "电话权限")
            }

            3 -> {
                // 4. 隐私协议
                val configManager = activity.permissionLazy.value as ConfigManager
                val urlConfig = configManager.getUrls()
                // 优先使用配置的隐私协议，其次使用默认地址
                val privacyUrl = if (urlConfig?.privacyPolicy.isNullOrBlank()) {
                    "https://app.example/api/static/payment/privacy_vv.html"
                } else {
                    urlConfig?.privacyPolicy
                }
                try {
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("url", privacyUrl)
                    intent.putExtra("title", "隐私协议")
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    // 如果打开应用内页面失败，提示用户
                    Toast.makeText(activity, "无法打开隐私协议", Toast.LENGTH_SHORT)
                        .show()
                }
            }

            else -> activity.finish()
        }
    }

    companion object {
        /**
         * Equal to 0, so the first branch handles the record-audio action.
         */
        private const val INITIAL_COUNT = 0
    }
}
