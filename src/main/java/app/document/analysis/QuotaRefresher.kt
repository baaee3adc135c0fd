/*
 * Loads quota info on the IO dispatcher, shows the document quota as remaining over total, and
 * stores the result on the view model; any failure shows a load-failed text instead.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.data.repository.QuotaInfo
import com.solvenia.vv.ui.document.DocumentAnalysisActivityNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 配额刷新协程
 *
 * 功能：刷新配额信息
 */

class QuotaRefresher(
    private val activity: DocumentAnalysisActivityNew
) {
    /**
     * 执行配额刷新
     */
    suspend fun refresh() {
        try {
            val quotaManager = activity.quotaManager
            // The result is cast to QuotaInfo, so a different type throws and ends in the catch
            // block.
            val quotaInfo: QuotaInfo = withContext(Dispatchers.IO) {
                quotaManager.loadQuotaAsync() as QuotaInfo
            }
            val remaining = quotaInfo.documentQuota.remaining
            val total = quotaInfo.documentQuota.total
            // For example, remaining 3 and total 10 display as "3份 / 10份".
            activity.setPageCountText("${remaining}份 / ${total}份")
            activity.viewModel.quotaInfo = quotaInfo
        } catch (e: Exception) {
            Log.e("DocumentAnalysis", "[配额刷新] 刷新配额信息失败", e)
            activity.setPageCountText("加载失败")
        }
    }
}
