/*
 * Runs one report-screen action chosen by the kind fixed at construction: 0 sends the typed
 * question, 1 closes the screen, 2 and 3 export the summary with true or false, 4 selects the
 * second tab, and any other kind hides the banner.
 */
package app.document.analysis

import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class ReportClickListener(
    private val activity: DocumentAnalysisReportActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // Missing text becomes empty and whitespace is trimmed, so blank input gets the
                // toast.
                val question = activity.binding.etQuestion.text?.toString()?.trim().orEmpty()
                if (question.isBlank()) {
                    Toast.makeText(activity, "请输入问题", Toast.LENGTH_SHORT).show()
                } else {
                    activity.sendQuestion(question)
                }
            }
            1 -> {
                activity.finish()
            }
            2 -> {
                activity.exportSummary(true)
            }
            3 -> {
                activity.exportSummary(false)
            }
            4 -> {
                activity.binding.tabLayout.getTabAt(1)?.select()
            }
            else -> {
                activity.binding.bannerLayout.visibility = View.GONE
            }
        }
    }
}
