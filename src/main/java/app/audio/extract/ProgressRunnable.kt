/*
 * Applies a progress update to a ProgressDialog when run. All three type branches do the same
 * thing: negative progress is clamped to 0 and the rest is truncated, so 42.9 shows as 42 and -1.0
 * shows as 0.
 */
package app.audio.extract

import app.dialog.ProgressDialog

class ProgressRunnable(
    val progressDialog: ProgressDialog,
    val finalProgress: Float,
    val message: String,
    val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                progressDialog.setProgress(if (finalProgress >= 0f) finalProgress.toInt() else 0, message)
            }
            1 -> {
                progressDialog.setProgress(if (finalProgress >= 0f) finalProgress.toInt() else 0, message)
            }
            else -> {
                progressDialog.setProgress(if (finalProgress >= 0f) finalProgress.toInt() else 0, message)
            }
        }
    }
}
