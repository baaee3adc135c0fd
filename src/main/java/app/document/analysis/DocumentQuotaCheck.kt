/*
 * Checks the quota off the main thread. With quota left, it opens a system chooser for any
 * openable file, and the result comes back to the activity under request code 1001. Without quota,
 * it shows an upgrade dialog whose buttons are handled by AnalysisDialogClickListener and
 * DialogActionListener, each in mode 0.
 */
package app.document.analysis

import android.app.AlertDialog
import android.content.Intent

import com.solvenia.vv.ui.document.DocumentAnalysisActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Quota-check worker that opens the file picker or prompts upgrade.
 */
class DocumentQuotaCheck(
    val activity: DocumentAnalysisActivity,
) {
    suspend operator fun invoke() {
        val quotaManager = activity.quotaManager
        // Only canUseFeature runs on the IO dispatcher. The code after it resumes on the caller's
        // dispatcher, which is where the chooser and dialog calls below run.
        val hasQuota = withContext(Dispatchers.IO) {
            quotaManager.canUseFeature()
        }

        if (hasQuota) {
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "*/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            activity.startActivityForResult(Intent.createChooser(intent, "选择文档"), 1001)
        } else {
            AlertDialog.Builder(activity)
                .setTitle("配额不足")
                .setMessage("您的文档分析配额不足，请升级会员以获得更多配额。")
                .setPositiveButton("升级会员", AnalysisDialogClickListener(activity, 0))
                .setNegativeButton("取消", DialogActionListener(0))
                .show()
        }
    }
}
