/*
 * Builds a status text of uploaded and total sizes, each formatted by the activity's helper, and
 * passes it with the step index to updateProgress.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentUploadProgressActivity

class UploadProgressUpdateCoroutine(
        val activity: DocumentUploadProgressActivity,
        val stepIndex: Int,
        val uploaded: Long,
        val total: Long
        )  {
              suspend operator fun invoke() {
        val statusMessage = "已上传 ${DocumentUploadProgressActivity.formatFileSize(activity, uploaded)} / ${DocumentUploadProgressActivity.formatFileSize(activity, total)}"
        activity.updateProgress(stepIndex, statusMessage)
    }
      }
