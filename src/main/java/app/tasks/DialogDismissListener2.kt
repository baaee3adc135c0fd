/*
 * Click listener that dismisses the given dialog. Every mode value, listed or not, reaches the
 * same dismiss call, so mode never changes behaviour.
 */
package app.tasks

import android.app.Dialog
import android.view.View

/**
 * 对话框关闭监听器，各模式均关闭对话框:
 * - 0、1：首页
 * - 2：文档分析报告
 * - 其他：文字转语音
 */
class DialogDismissListener2(
    private val dialog: Dialog,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> dialog.dismiss()
            1 -> dialog.dismiss()
            2 -> dialog.dismiss()
            3 -> dialog.dismiss()
            4 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
