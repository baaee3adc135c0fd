/*
 * Handles taps on the text note screen, picking the behaviour from the action code given at
 * construction, not from the clicked view. Action 1 starts a chain in which the date listener then
 * opens a time picker.
 */
package app.textnote

import android.app.DatePickerDialog
import android.view.View
import android.widget.Toast
import com.solvenia.vv.ui.text.TextNoteActivity
import java.util.Calendar

class TextNoteClickListener(private val action: Int, private val activity: TextNoteActivity) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        when (action) {
            0 -> activity.finish()
            1 -> {
                val calendar = Calendar.getInstance()
                val dialog = DatePickerDialog(
                    activity,
                    TextNoteDateSetListener(calendar, activity),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                // Days before the present moment can't be picked; the picker opens on today.
                dialog.datePicker.minDate = System.currentTimeMillis()
                dialog.show()
            }
            // Only checks whether the picker chain has set a due date; nothing is scheduled either
            // way.
            2 -> if (activity.dueDate == null) Toast.makeText(activity, "请先设置截止日期", Toast.LENGTH_SHORT).show() else Toast.makeText(activity, "提醒功能即将推出", Toast.LENGTH_SHORT).show()
            3 -> Toast.makeText(activity, "标签功能即将推出", Toast.LENGTH_SHORT).show()
            else -> {
                val title = activity.binding.etTitle.text.toString().trim()
                activity.binding.etContent.text.toString().trim()
                // Because of the trim, a title of only spaces counts as empty and blocks saving.
                if (title.isEmpty()) {
                    Toast.makeText(activity, "请输入待办事项标题", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "待办事项已创建", Toast.LENGTH_SHORT).show()
                    // The caller gets RESULT_OK only when the title is non-empty.
                    activity.setResult(android.app.Activity.RESULT_OK)
                    activity.finish()
                }
            }
        }
    }
}
