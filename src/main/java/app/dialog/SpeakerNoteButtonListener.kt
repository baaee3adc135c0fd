/*
 * Handles the speaker note dialog's buttons: type 0 runs the optional onCancel and dismisses, and
 * any other type tries to save the edited note.
 */
package app.dialog

import android.view.View

/**
 * 通用按钮点击监听器
 */
class SpeakerNoteButtonListener(
    private val dialog: SpeakerNoteDialog,
    private val type: Int
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                dialog.onCancel?.invoke()
                dialog.dismiss()
            }
            else -> {
                val newNote = dialog.binding.editNote.text.toString().trim()
                // A blank or unchanged note after trimming skips onSave, and the dialog stays
                // open; for example, " note " is saved as "note".
                if (newNote.isNotEmpty() && newNote != dialog.currentNote) {
                    dialog.onSave(newNote)
                    dialog.dismiss()
                }
            }
        }
    }
}
