package app.dialog

import android.view.View

/**
 * 通用按钮点击监听器
 */
class QuotaDialogButtonListener(
    private val dialog: TodoAlarmDialog,
    private val type: Int
) : View.OnClickListener {
    
    override fun onClick(v: View?) {
        when (type) {
            0, 1 -> dialog.showDatePicker()
            
            2, 3 -> dialog.showTimePicker()
            
            4 -> {
                dialog.onCancel?.invoke()
                dialog.dismiss()
            }
            5 -> {
                dialog.onCancel?.invoke()
                dialog.dismiss()
            }
            else -> {
                // Passes baseTime and selectedTime as they stand at tap time, then dismisses.
                dialog.onConfirm(dialog.baseTime, dialog.selectedTime)
                dialog.dismiss()
            }
        }
    }
}
