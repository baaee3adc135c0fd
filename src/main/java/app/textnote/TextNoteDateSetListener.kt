package app.textnote

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import com.solvenia.vv.ui.text.TextNoteActivity
import com.solvenia.vv.ui.todo.QuickAddTodoDialog
import app.reminder.TimeSetListener
import java.util.Calendar

class TextNoteDateSetListener(private val calendar: Calendar, private val activity: TextNoteActivity) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: android.widget.DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The month comes 0-based from the picker, as the calendar expects. Hour and minute are
        // kept, so the time picker opens at the time of the click.
        calendar.set(year, month, dayOfMonth)
        TimePickerDialog(
            activity,
            TextNoteTimeSetListener(calendar, activity),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        ).show()
    }
}

/**
 * The calendar is not changed here, so the time picker starts from its existing hour and minute.
 */
class QuickAddTodoDateSetListener(private val dialog: QuickAddTodoDialog, private val calendar: Calendar) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: android.widget.DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The chosen date is handed to the time listener instead of being set on the calendar here
        TimePickerDialog(
            dialog.requireContext(),
            TimeSetListener(calendar, year, month, dayOfMonth, dialog),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        ).show()
    }
}
