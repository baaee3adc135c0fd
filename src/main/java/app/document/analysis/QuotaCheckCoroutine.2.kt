/*
 * Chooses the entry dialog from the view model's quota check. Remaining quota opens the link-input
 * dialog and no quota opens the upload chooser. Any exception is logged and also falls back to the
 * link-input dialog.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

suspend fun quotaCheckCoroutine(activity: DocumentAnalysisActivityNew) {
        try {
            val hasQuota = activity.viewModel.hasRemainingQuota()
            activity.viewModel.fetchRemainingQuota()
            if (hasQuota) {
                // 有剩余配额
                activity.showLinkInputDialog()
            } else {
                // 无剩余配额
                activity.showUploadChooser()
            }
        } catch (e: Exception) {
            Log.e("DocumentAnalysis", "[配额检查] 检查配额异常", e)
            // 异常时默认显示链接输入对话框
            activity.showLinkInputDialog()
        }
    }
