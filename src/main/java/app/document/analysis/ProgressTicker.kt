/*
 * Advances upload progress one step per run. Each run adds one to the shared counter, publishes it
 * and reposts itself 300 ms later. Once the counter passes 90, it stops reposting and sets the
 * completed flag instead.
 */
package app.document.analysis

import com.solvenia.vv.ui.document.DocumentUploadProgressActivity
import kotlin.jvm.internal.Ref

class ProgressTicker(val progress: Ref.IntRef, val activity: DocumentUploadProgressActivity) : Runnable {
    override fun run() {
        progress.element = progress.element + 1
        if (progress.element <= 90) {
            activity.viewModel.progressData.value = progress.element
            activity.handler.postDelayed(this, 300)
        } else {
            // Past 90: stop ticking and mark as completed
            activity.viewModel.completedData.value = true
        }
    }
}
