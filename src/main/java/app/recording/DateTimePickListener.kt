/*
 * Applies a chosen time of day to a shared calendar. It stores the resulting epoch millis in a
 * shared reference and shows them as date and minute in a text view.
 */
package app.recording

import android.app.TimePickerDialog
import android.widget.TextView
import android.widget.TimePicker
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateTimePickListener(
    private val calendar: Calendar,
    private val timeRef: Ref.ObjectRef<Long?>,
    private val textView: TextView
) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute
        // Zeroing seconds and milliseconds makes the stored value fall exactly on the chosen
        // minute.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        timeRef.element = calendar.timeInMillis
        textView.text = SimpleDateFormat(
            "yyyy-MM-dd HH:mm",
            Locale.getDefault()
        ).format(Date(timeRef.element as Long))
    }
}
