/*
 * Runs one of three actions chosen by option. Option 0 requests WRITE_EXTERNAL_STORAGE through the
 * activity's permission launcher, option 1 shows a short toast saying storage permission is needed
 * to pick files, and any other value opens MembershipActivity.
 */
package app.document.analysis

import android.Manifest
import android.content.Intent
import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew
import com.solvenia.vv.ui.membership.MembershipActivity

/**
 * 存储权限及会员页面操作
 *
 * 功能：按选项请求存储权限、提示缺少权限或打开会员页面
 */

class StoragePermissionAction(
    private val activity: DocumentAnalysisActivityNew,
    private val option: Int
) : Function0<Unit> {
    /**
     * 执行操作
     */
    override fun invoke() {
        when (option) {
            0 -> {
                // The grant result goes to the callback the launcher was registered with, not back
                // to this method.
                activity.permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            1 -> {
                Toast.makeText(activity, "需要存储权限才能选择文件", Toast.LENGTH_SHORT).show()
            }
            else -> {
                activity.startActivity(Intent(activity, MembershipActivity::class.java))
            }
        }
    }
}
