package app.recording

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.voice.DialogHelper
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.voice.RecordingDetailFragment

internal class TodoClickListener(
    private val fragment: RecordingDetailFragment,
    private val todo: TodoEntity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.pendingCalendarTodo = todo
                val context = fragment.requireActivity()
                val onGranted: () -> Unit = {
                    fragment.pendingCalendarTodo?.let { pendingTodo ->
                        fragment.addTodoToCalendar(pendingTodo)
                    }
                }
                val onDenied: () -> Unit = {
                    Toast.makeText(fragment.requireContext(), "无法获取日历权限，待办无法添加到日历", Toast.LENGTH_SHORT).show()
                }
                val readCalendarGranted = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
                val writeCalendarGranted = androidx.core.content.ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED
                // Both read and write must be granted; if either is missing, the rationale dialog
                // is shown.
                if (readCalendarGranted && writeCalendarGranted) {
                    onGranted()
                } else {
                    DialogHelper.showPermissionRationaleDialog(
                        context,
                        "为了确保您在使用时能够将待办事项添加到系统日历，\"声迹便签\"需要申请日历权限",
                        {
                            // The result goes to the activity's permission callback with request
                            // code 10001. onGranted is not called from this path.
                            ActivityCompat.requestPermissions(
                                context,
                                arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                                10001
                            )
                        },
                        onDenied,
                        {},
                        {}
                    )
                }
            }
            1 -> {
                fragment.addTodoToCalendar(todo)
            }
            2 -> {
                fragment.confirmTodoDelete(todo)
            }
            3 -> {
                fragment.addTodoToCalendar(todo)
            }
            4 -> {
                fragment.confirmTodoDelete(todo)
            }
            5 -> {
                fragment.confirmTodoDelete(todo)
            }
            6 -> {
                fragment.addTodoToCalendar(todo)
            }
            else -> {
                fragment.confirmTodoDelete(todo)
            }
        }
    }
}
