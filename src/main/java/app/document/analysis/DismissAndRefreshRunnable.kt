/*
 * Runnable that closes a dialog and then restarts analysis of one note on the progress activity,
 * using the type passed in.
 */
package app.document.analysis

import androidx.appcompat.app.AlertDialog

import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

/**
 * 关闭对话框后按识别出的类型继续处理该笔记。
 */
class DismissAndRefreshRunnable(
    private val dialog: AlertDialog,
    private val activity: DocumentAnalysisProgressActivity,
    private val noteId: String,
    private val detectedType: String
) : Runnable {
    override fun run() {
        dialog.dismiss()
        activity.startAnalysis(noteId, detectedType)
    }
}
