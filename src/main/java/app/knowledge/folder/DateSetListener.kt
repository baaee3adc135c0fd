/*
 * Turns a DatePickerDialog selection into a LocalDate and hands it to the callback given at
 * construction.
 */
package app.knowledge.folder

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.time.LocalDate

class DateSetListener(
    private val onDateSelected: (LocalDate) -> Unit,
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker 的月份从 0 开始
        onDateSelected(LocalDate.of(year, month + 1, dayOfMonth))
    }
}
