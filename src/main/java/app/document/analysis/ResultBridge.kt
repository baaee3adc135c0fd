package app.document.analysis

import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

/** The type-mismatch countdown has run out: the dialog closes and the analysis goes on with the detected type. */
class ResultBridge(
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
