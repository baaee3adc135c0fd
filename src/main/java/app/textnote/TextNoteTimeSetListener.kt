/*
 * Ends the date-then-time chain for the text note screen. It writes the picked hour and minute
 * into the calendar shared with the date step, then stores the result as the activity's due date
 * and shows it in the due-date label.
 */
package app.textnote

import android.app.TimePickerDialog
import com.solvenia.vv.R
import com.solvenia.vv.ui.text.TextNoteActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TextNoteTimeSetListener(private val calendar: Calendar, private val activity: TextNoteActivity) : TimePickerDialog.OnTimeSetListener {
    override fun onTimeSet(view: android.widget.TimePicker, hourOfDay: Int, minute: Int) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)

        activity.dueDate = calendar.time
        if (activity.dueDate != null) {
            // The device locale is used and the clock is 24-hour, so 9:05 in the evening shows as
            // 21:05.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            activity.binding.tvDueDate.text = "📅 ${dateFormat.format(activity.dueDate!!)}"
            activity.binding.tvDueDate.setTextColor(activity.getColor(android.R.color.holo_blue_dark))
        } else {
            activity.binding.tvDueDate.text = "设置截止日期"
            activity.binding.tvDueDate.setTextColor(activity.getColor(R.color.text_secondary))
        }
    }
}
