package app.document.analysis

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity
import kotlinx.coroutines.launch

/**
 * Tab position 0 shows the report. Any other position switches to the Q&A layout and starts
 * loading.
 */
internal class ReportTabListener(
    private val activity: DocumentAnalysisReportActivity
) : com.google.android.material.tabs.TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: com.google.android.material.tabs.TabLayout.Tab) {
        when (tab.position) {
            0 -> {
                activity.showResultState()
            }
            else -> {
                activity.loaded = true
                activity.binding.reportLayout.visibility = View.GONE
                activity.binding.qaLayout.visibility = View.VISIBLE
                activity.binding.reportActions.visibility = View.GONE
                // Input is disabled first. Nothing in this listener enables it again.
                activity.binding.questionInput.isEnabled = false
                activity.binding.sendButton.isEnabled = false
                // Cancelling the previous job means repeated selections leave only one tab load
                // running.
                activity.analysisJob?.cancel()
                activity.analysisJob = activity.lifecycleScope.launch {
                    activity.initQaSession()
                }
                // This coroutine is not stored in analysisJob, so a later selection does not
                // cancel it. The first page is loaded once: later visits keep the questions shown
                // (it would be put in front of them again).
                if (activity.callback.items.none { it.role == "user" }) activity.lifecycleScope.launch {
                    activity.loadQaHistory(activity.documentId ?: return@launch, 0)
                }
                activity.binding.root.post(ReportViewTask(activity, 1))
            }
        }
    }

    override fun onTabUnselected(tab: com.google.android.material.tabs.TabLayout.Tab) {}
    override fun onTabReselected(tab: com.google.android.material.tabs.TabLayout.Tab) {}
}
