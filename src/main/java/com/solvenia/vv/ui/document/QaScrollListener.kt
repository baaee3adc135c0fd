/*
 * On each scroll of a list that uses a LinearLayoutManager, reaching position 0 launches
 * ReportRetryLambda for the activity's documentId, but only while the report activity is not
 * expanded and autoScroll is on.
 */
package com.solvenia.vv.ui.document

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.document.analysis.ReportRetryLambda

import kotlinx.coroutines.launch

class QaScrollListener(val activity: DocumentAnalysisReportActivity) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // With any other layout manager, the scroll is ignored.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        // 检测滚动到顶部（仅在未展开状态下）
        if (!activity.isExpanded && activity.autoScroll) {
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()

            // findFirstVisibleItemPosition returns -1 for an empty list, so an empty list never
            // triggers this.
            if (firstVisiblePosition == 0) {
                // 获取文档ID
                val documentId = activity.documentId ?: return
                // lifecycleScope cancels this coroutine when the activity is destroyed.
                activity.lifecycleScope.launch {
                    ReportRetryLambda(activity, documentId).invoke()
                }
            }
        }
    }
}
