/*
 * Takes a date from a date picker and joins it with the reference calendar's hour and minute. It
 * then opens a 24-hour time picker that hands the result on, together with the shared selection
 * holder and the text view.
 */
package app.recording

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.widget.DatePicker
import android.widget.TextView
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * 执行 Recording Date Set Listener 逻辑的具体类或接口。
 */
internal class RecordingDateSetListener(
    private val fragment: RecordingDetailFragment,
    private val calendar: Calendar,
    private val selectedCal: Ref.ObjectRef<Long?>,
    private val timeText: TextView,
) : DatePickerDialog.OnDateSetListener {
    /**
     * 处理选中或监听回调。
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        val tempCal = Calendar.getInstance()
        // DatePicker months are zero-based like Calendar's, so month passes straight through.
        // Seconds and milliseconds keep the values that getInstance gave.
        tempCal.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
        
        // The picker starts at calendar's time in 24-hour mode, and the chosen time goes to
        // DateTimePickListener.
        val timePicker = TimePickerDialog(
            fragment.requireContext(),
            DateTimePickListener(tempCal, selectedCal, timeText),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        )
        timePicker.show()
        
        // The dialog's buttons exist only once it is shown, hence these calls come after show()
        // and use null-safe access.
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE)?.text = "确定"
        timePicker.getButton(TimePickerDialog.BUTTON_NEGATIVE)?.text = "取消"
    }
}
