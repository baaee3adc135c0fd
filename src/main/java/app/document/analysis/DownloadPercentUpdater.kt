/*
 * Shows a download percentage in the activity's progress text, for example 45 as "45%".
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

fun downloadPercentUpdater(activity: DocumentAnalysisProgressActivity, percent: Int) {
        activity.binding.progressText.text = "正在下载文件... ${percent}%"
    }
