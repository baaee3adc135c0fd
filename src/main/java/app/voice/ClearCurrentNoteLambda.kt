/*
 * Wraps a loading dialog so that run() only dismisses it.
 */
package app.voice

import app.dialog.LoadingDialog

class ClearCurrentNoteLambda(private val dialog: LoadingDialog) {
    fun run() { dialog.dismiss() }
}
