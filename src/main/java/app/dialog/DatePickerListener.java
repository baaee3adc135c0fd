package app.dialog;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Changes the date of the selected time and keeps its hour and minute.
 */
public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final TodoAlarmDialog holder;

    public DatePickerListener(TodoAlarmDialog holder) {
        this.holder = holder;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(holder.selectedTime);
        // Hour and minute are read before the date fields change so they can be put back. For
        // example, 3 May 14:30:27 with 10 June picked becomes 10 June 14:30:00.000, and June
        // arrives zero-based as month 5.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        holder.selectedTime = cal.getTimeInMillis();
        holder.updateDisplay();
        long later = holder.selectedTime;
    }
}
