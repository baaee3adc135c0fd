package app.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * After a date is picked, opens a 24-hour time picker for the same day.
 */
public final class DateThenTimeListener implements DatePickerDialog.OnDateSetListener {
    public final TodoEditDialog holder;
    public final Calendar calendar;

    public DateThenTimeListener(TodoEditDialog holder, Calendar calendar) {
        this.holder = holder;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selectedCal = Calendar.getInstance();
        // This overload leaves seconds and milliseconds as getInstance() set them from the current
        // clock; the time listener zeroes them later.
        selectedCal.set(year, month, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        DateTimeSetListener timeListener = new DateTimeSetListener(selectedCal, holder, year, month, dayOfMonth);
        TimePickerDialog timePickerDialog = new TimePickerDialog(holder.getContext(), timeListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
        // Buttons exist only after show() has built the dialog's views, so relabelling must follow
        // it. The null checks skip any button that is absent.
        TextView positiveButton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setText("确定");
        }
        TextView negativeButton = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setText("取消");
        }
    }
}
