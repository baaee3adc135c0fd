package app.dialog

import android.view.View
import java.util.Calendar

/** [TodoEditDialog] 内按钮统一点击，[action]：0=取消，1=关闭（关闭同取消），2=确定保存，3=时间按钮，其余→修改日期。 */
class TodoEditClickListener(
    private val dialog: TodoEditDialog,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            // Actions 0 and 1 share one path. onCancel runs if it is set, then the dialog closes.
            0, 1 -> {
                dialog.onCancel?.invoke()
                dialog.dismiss()
            }
            2 -> {
                val newContent = dialog.binding.etContent.text.toString().trim()
                // Blank or whitespace-only content shows a toast and keeps the dialog open.
                // Otherwise the trimmed text and the current dueTime, which may be null, go to
                // onSave.
                if (newContent.isNotEmpty()) {
                    dialog.onSave(newContent, dialog.dueTime)
                    dialog.dismiss()
                } else {
                    android.widget.Toast.makeText(dialog.context, "请输入待办内容", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            3 -> {
                // onPickTime is optional, and the dialog closes even when it is null.
                dialog.onPickTime?.invoke(dialog.dueTime)
                dialog.dismiss()
            }
            else -> {
                // Starts from dueTime, or the current time when none is set. The value of c also
                // supplies the picker's initial day and the hour and minute that are kept.
                var c = 
                    java.util.Calendar.getInstance().apply {
                        timeInMillis = dialog.dueTime ?: System.currentTimeMillis()
                    }
                
                android.app.DatePickerDialog(
                    dialog.context,
                    
                    android.app.DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        val newDate = java.util.Calendar.getInstance().apply {
                            timeInMillis = c.timeInMillis
                            set(java.util.Calendar.YEAR, year)
                            set(java.util.Calendar.MONTH, month)
                            set(java.util.Calendar.DAY_OF_MONTH, day)
                        }
                        
                        // Keeps the original hour and minute and only replaces the day, so a 14:20
                        // due time moved to another day stays at 14:20. Seconds are carried over
                        // from c.
                        val newTime = java.util.Calendar.getInstance().apply {
                            timeInMillis = newDate.timeInMillis
                            set(java.util.Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY))
                            set(java.util.Calendar.MINUTE, c.get(Calendar.MINUTE))
                        }.timeInMillis
                        
                        dialog.dueTime = newTime
                    },
                    
                    c[java.util.Calendar.YEAR],
                    c[java.util.Calendar.MONTH],
                    c[java.util.Calendar.DAY_OF_MONTH]
                ).also {

                    // Buttons only exist after show(), so they are relabelled afterwards.
                    it.show()
                    val posButton =
                        it.getButton(android.app.AlertDialog.BUTTON_POSITIVE) as android.widget.TextView?
                    posButton?.text = "确定"
                    val negButton =
                        it.getButton(android.app.AlertDialog.BUTTON_NEGATIVE) as android.widget.TextView?
                    negButton?.text = "取消"
                }
            }
        }
    }
}
