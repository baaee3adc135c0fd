/*
 * Dismisses the dialog held in the shared reference on tap; while the reference is null, taps do
 * nothing.
 */
package app.dialog

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * 通用按钮点击监听器
 */
class DismissButtonListener(
    private val type: Int,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : View.OnClickListener {
    
    override fun onClick(v: View?) {  dialogRef.element?.dismiss() }
}
