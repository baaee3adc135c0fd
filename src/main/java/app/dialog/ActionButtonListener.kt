/*
 * Maps a fixed action code to dialog callbacks: 0 only closes, 1 continues, 2 adds quota, and any
 * other value opts out of further warnings; every branch runs its callback before dismissing.
 */
package app.dialog

import android.view.View

/**
 * 配额警告对话框的按钮点击事件
 */
class ActionButtonListener(
    private val dialog: QuotaWarningDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> dialog.dismiss()
            1 -> {
                dialog.onContinue()
                dialog.dismiss()
            }
            2 -> {
                dialog.onAddQuota()
                dialog.dismiss()
            }
            else -> {
                dialog.onDontShowAgain()
                dialog.dismiss()
            }
        }
    }
}
