/*
 * run() puts the wrapped dialog into its loading state showing the given error text.
 */
package app.voice

import app.dialog.LoadingDialog

class NoteSessionDismissLambda(private val dialog: LoadingDialog, private val aiError: String) {
    fun run() { dialog.showLoading(aiError) }
}
