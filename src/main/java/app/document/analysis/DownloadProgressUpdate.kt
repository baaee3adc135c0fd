/*
 * Sets the activity binding's progress text to a downloading message ending in the percentage, so
 * progress 45 shows "45%".
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

/**
 * 文档下载进度更新
 *
 * 功能：更新下载进度的UI显示
 */

class DownloadProgressUpdate(
    private val activity: DocumentAnalysisProgressActivity,
    private val progress: Int
) {
    /**
     * 执行进度更新
     */
    fun update() {
        val binding = activity.binding
        binding.progressText.setText("正在下载文件... $progress%")
    }
}
