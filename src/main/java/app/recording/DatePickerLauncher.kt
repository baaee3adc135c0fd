/*
 * Opens a date picker preset to the date held in dateRef, or to now when it is null.
 * RecordingDateSetListener applies the chosen date and shares the same Calendar, ref and text
 * view.
 */
package app.recording

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import com.solvenia.vv.ui.voice.RecordingDetailFragment
import java.util.Calendar
import kotlin.jvm.internal.Ref

class DatePickerLauncher(
    private val fragment: RecordingDetailFragment,
    private val dateRef: Ref.ObjectRef<Long?>,
    private val dateView: TextView,
) : Function0<Unit> {
    override fun invoke() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = dateRef.element ?: System.currentTimeMillis()
        DatePickerDialog(
            fragment.requireContext(),
            RecordingDateSetListener(fragment, cal, dateRef, dateView),
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).apply {
            show()
            // The dialog buttons exist only after show(), so the relabelling must follow it; the
            // ?. calls skip a missing button.
            getButton(DialogInterface.BUTTON_POSITIVE)?.text = "确定"
            getButton(DialogInterface.BUTTON_NEGATIVE)?.text = "取消"
        }
    }
}
