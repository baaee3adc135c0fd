package app.dialog;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Sets the time on an already dated calendar and stores it as the due time.
 */
public final class DateTimeSetListener implements TimePickerDialog.OnTimeSetListener{
    public final Calendar calendar;
    public final TodoEditDialog holder;

    /**
     * The year, month and day parameters are not stored; the date comes from the calendar passed
     * in.
     */
    public DateTimeSetListener(Calendar calendar, TodoEditDialog holder, int year, int month, int dayOfMonth) {
        this.calendar = calendar;
        this.holder = holder;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // This mutates the shared calendar in place.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so the due time lands exactly on the picked minute.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        holder.dueTime = calendar.getTimeInMillis();
        holder.updateDueTimeLabel();
        Long later = holder.dueTime;
        // The picked time goes on to a reminder
        if (holder.getOnPickTime() != null) holder.getOnPickTime().invoke(later);
    }

}
