/*
 * Receives the hour and minute from a TimePickerDialog and combines them with the date captured at
 * construction in the shared Calendar. It stores the result as the dialog's dueDate, then shows it
 * formatted with the dialog's dateFormat and reveals the clear button.
 */
package app.reminder

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.solvenia.vv.ui.todo.QuickAddTodoDialog
import java.util.Calendar

class TimeSetListener(
    private val calendar: Calendar,
    private val year: Int,
    private val month: Int,
    private val day: Int,
    private val dialog: QuickAddTodoDialog,
) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(
        view: TimePicker?,
        hourOfDay: Int,
        minute: Int,
    ) {
        // month follows Calendar's 0-based numbering, as the date picker supplies it. Seconds and
        // milliseconds are not reset and keep whatever the Calendar already held.
        calendar.set(year, month, day, hourOfDay, minute)
        dialog.dueDate = calendar.time
        dialog.dueDate?.let {
            dialog.binding!!.tvDueDate.text = dialog.dateFormat.format(it)
            dialog.binding!!.btnClearDueDate.visibility = android.view.View.VISIBLE
        }
    }
}
