package app.recording

import app.dialog.PermissionType
import app.voice.DialogHelper
import com.solvenia.vv.ui.voice.RecordingDetailFragment

/** Dialog callbacks of RecordingDetailFragment: 0 sets the pending todo's reminder, any other value (calendar refused) opens the calendar permission guide. */
class RecordingDetailAction(
    private val fragment: RecordingDetailFragment,
    private val action: Int
) : () -> Unit {
    override fun invoke() {
        when (action) {
            0 -> fragment.pendingCalendarTodo?.let {
                fragment.setTodoReminder(it)
                fragment.pendingCalendarTodo = null
            }
            else -> {
                fragment.pendingCalendarTodo = null
                DialogHelper.showPermissionGuide(fragment.requireContext(), PermissionType.CALENDAR, null)
            }
        }
    }
}
