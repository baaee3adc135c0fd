/*
 * Runnable that performs one UI step on DocumentAnalysisReportActivity, chosen by mode. The steps
 * are: show the empty state when loading produced no response, recompute the Q&A area heights,
 * scroll the page or the Q&A list to its end, or refresh the doc-info button from the scroll
 * offset. Several modes share a step: 2 and 3 both refresh the button, 5 and 6 only adjust height,
 * and 4 matches any unlisted mode by scrolling the list to its last item.
 */
package app.document.analysis

import android.view.View

import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class ReportViewTask(
    val activity: DocumentAnalysisReportActivity,
    val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Returns early once the activity is finishing or destroyed, so no view is touched
                // after that point.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                val progressBar = activity.binding.progressBar
                // Shows the empty state only while the progress bar is still visible and
                // analysisResponse is still null. The progress bar itself stays as it is.
                if (progressBar.visibility == View.VISIBLE && activity.analysisResponse == null) {
                    val emptyState = activity.binding.emptyState
                    emptyState.visibility = View.VISIBLE
                }
            }

            1 -> {
                activity.adjustQaContentHeight()
                // 130 == View.FOCUS_DOWN
                activity.binding.scrollView.fullScroll(130)
            }

            2 -> {
                activity.updateDocInfoButton(activity.binding.scrollView.scrollY)
            }

            3 -> {
                activity.updateDocInfoButton(activity.binding.scrollView.scrollY)
            }

            4 -> {
                // Without this check, an empty list would give scrollToPosition the value -1.
                if (activity.callback.itemCount > 0) {
                    val tp = activity.binding.qaRecyclerView
                    tp.scrollToPosition(activity.callback.itemCount - 1)
                }
            }

            5 -> {
                activity.adjustQaContentHeight()
            }

            6 -> {
                activity.adjustQaContentHeight()
            }

            7 -> {
                // Fits the Q&A list and the content area into the space left below the header.
                try {
                    val qc = activity.binding.root
                    val totalHeight = qc.height
                    // A height of 0 means the root has not been laid out yet, so nothing is
                    // changed.
                    if (totalHeight > 0) {
                        val topHeight = activity.binding.topBar.height
                        val infoBarHeight = activity.binding.infoBar.height
                        val docInfoHeight = activity.binding.docInfoLayout.height
                        val guidelineHeight = if (activity.binding.guidelineView.visibility == View.VISIBLE) activity.binding.guidelineView.height else 0
                        val headerHeight = topHeight + infoBarHeight + docInfoHeight + guidelineHeight
                        val progressBarHeight =
                            if (activity.binding.progressLayout.visibility == View.VISIBLE) activity.binding.progressLayout.height else 0
                        val alertCardHeight = activity.binding.alertCard.height
                        val contentHeight = totalHeight - headerHeight
                        // Example with density 2: root 2000, header 100+80+120 plus a visible 50
                        // guideline gives 350, so content is 1650. With a visible progress layout
                        // of 60, an alert card of 40 and a 24dp margin of 48, the list gets
                        // 1650-60-40-48 = 1502.
                        val chatListHeight = contentHeight - progressBarHeight - alertCardHeight - (24 * activity.resources.displayMetrics.density).toInt()
                        if (chatListHeight > 0) {
                            val minHeight = (200 * activity.resources.displayMetrics.density).toInt()
                            val maxHeight = (totalHeight * 0.6f).toInt()
                            // Clamped to at least 200dp and at most 60% of the root. With the
                            // numbers above, min is 400 and max is 1200, so the result is 1200.
                            // When min exceeds max, as with a root of 600 at density 3 (min 600,
                            // max 360), coerceAtMost runs last and 360 wins.
                            val finalHeight = chatListHeight.coerceAtLeast(minHeight).coerceAtMost(maxHeight)
                            val tp1 = activity.binding.qaRecyclerView
                            val lp = tp1.layoutParams
                            lp.height = finalHeight
                            tp1.layoutParams = lp
                            tp1.requestLayout()
                            val contentArea = activity.binding.contentArea
                            val contentAreaLayout = contentArea.layoutParams
                            // The content area gets the whole height below the header, 1650 in the
                            // example, not the clamped list height.
                            contentAreaLayout.height = contentHeight
                            contentArea.layoutParams = contentAreaLayout
                            contentArea.requestLayout()
                        }
                    }
                } catch (e: Exception) {
                    // Any exception during measuring is logged, and the layout is left as it was.
                    android.util.Log.e("DocumentAnalysisReport", "计算内容区高度失败", e)
                }
            }

            else -> {
                if (activity.callback.itemCount > 0) {
                    val tp = activity.binding.qaRecyclerView
                    tp.scrollToPosition(activity.callback.itemCount - 1)
                }
            }
        }
    }
}
