/*
 * Forwards the vertical scroll offset of a watched view to updateDocInfoButton while the report
 * activity's loaded flag is false.
 */
package app.document.analysis

import android.view.View
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

/**
 * 滚动时，若 loaded 为 false，则按 scrollY 调用 updateDocInfoButton。
 */
class ReportScrollListener(
    private val activity: DocumentAnalysisReportActivity
) : View.OnScrollChangeListener {

    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Once loaded is true, scrolling no longer changes the button.
        if (!activity.loaded) {
            activity.updateDocInfoButton(scrollY)
        }
    }
}
