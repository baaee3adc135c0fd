/*
 * Handles taps on the quota-insufficient dialog's buttons: type 0 only dismisses it, and any other
 * type runs onAddQuota before dismissing.
 */
package app.dialog

import android.view.View

/**
 * 通用按钮点击监听器
 */
class DialogButtonListener(
    private val dialog: QuotaInsufficientDialog,
    private val type: Int
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        when (type) {
            0 -> dialog.dismiss() // 关闭
            else -> {
                dialog.onAddQuota.invoke()
                dialog.dismiss()
            } // 购买配额
        }
    }
}
