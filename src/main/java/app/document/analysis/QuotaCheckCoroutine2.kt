/*
 * Handles a tap to choose a file for document analysis. It checks the remaining quota and
 * refreshes the quota info either way. With quota, it logs an analytics event and opens the file
 * picker; without quota, it shows the upload chooser.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew

/**
 * 配额检查协程2，用于打开文件选择器
 */
class QuotaCheckCoroutine2(
    private val activity: DocumentAnalysisActivityNew
) {
    suspend fun run() {
        try {
            val viewModel = activity.viewModel
            val hasQuota = viewModel.hasRemainingQuota()

            // 无论是否有配额，都刷新一次配额信息
            viewModel.fetchRemainingQuota()

            if (hasQuota) {
                activity.analytics.enqueueEvent(
                    "点击文档分析-选择文件",
                    "DocumentAnalysisActivityNew",
                    userId = activity.session.getUserId()
                )
                // 如果有剩余配额，直接打开文件选择器
                activity.requestFilePicker()
            } else {
                activity.showUploadChooser()
            }
        } catch (e: Exception) {
            // If any quota call throws, the code takes the same path as having quota, so a failed
            // check never blocks file picking.
            Log.e("DocumentAnalysis", "[配额检查] 检查配额异常", e)
            // 配额检查失败，仍然允许打开文件选择器
            activity.analytics.enqueueEvent(
                "点击文档分析-选择文件",
                "DocumentAnalysisActivityNew",
                userId = activity.session.getUserId()
            )
            activity.requestFilePicker()
        }
    }
}
