/*
 * Routes both buttons of EditContentDialog: action 0 runs the optional cancel callback and closes,
 * and any other value is treated as save.
 */
package app.dialog

import android.view.View

/** [EditContentDialog] 内按钮统一点击，[action]：0=取消；1=保存（与 [EditContentDialog.onCreate] 绑定顺序一致）。 */
class EditContentClickListener(
    private val dialog: EditContentDialog,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                dialog.onCancel?.invoke()
                dialog.dismiss()
            }
            else -> {
                val newText = dialog.binding.editContent.text.toString().trim()
                // Whitespace-only or unchanged text does nothing and leaves the dialog open, for
                // example " abc " against "abc" trims to an equal string.
                if (newText.isNotEmpty() && newText != dialog.currentText) {
                    dialog.onSave(newText)
                    dialog.dismiss()
                }
            }
        }
    }
}
