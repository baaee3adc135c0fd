/*
 * Dismisses the given loading dialog when execute runs in a coroutine.
 */
package app.audio.extract

import app.dialog.LoadingDialog

class FinishCallbackTask(
    private val listener: LoadingDialog
) {
    suspend fun execute() = listener.dismiss()
}
