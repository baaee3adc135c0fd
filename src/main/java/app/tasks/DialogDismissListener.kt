/*
 * Click listener that closes the dialog it was built with. Every type value, 0 through 15 or any
 * other, takes a branch that calls dismiss, so type never changes the outcome.
 */
package app.tasks

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 通用对话框关闭监听器。
 * type 区分对话框所属的界面，点击时均关闭对话框。
 */
class DialogDismissListener(private val dialog: AlertDialog, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // type is only read here, so adding behaviour for one screen means changing only that
        // screen's branch.
        when (type) {
            0 -> dialog.dismiss()

            1 -> dialog.dismiss()

            2 -> dialog.dismiss()

            3 -> dialog.dismiss()

            4 -> dialog.dismiss()

            5 -> dialog.dismiss()

            6 -> dialog.dismiss()

            7 -> dialog.dismiss()

            8 -> dialog.dismiss()

            9 -> dialog.dismiss()

            10 -> dialog.dismiss()

            11 -> dialog.dismiss()

            12 -> dialog.dismiss()

            13 -> dialog.dismiss()

            14 -> dialog.dismiss()

            15 -> dialog.dismiss()

            else -> dialog.dismiss()
        }
    }
}
