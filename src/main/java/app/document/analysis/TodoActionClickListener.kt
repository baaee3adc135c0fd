/*
 * Runs the action for a click on a to-do item in the report screen, chosen by the kind fixed at
 * construction. Kinds 0, 2, 5 and any unlisted value open the to-do dialog, kinds 1, 4 and 6 show
 * its reminder, and kind 3 adds it to the system calendar. For kind 3 the granted action runs at
 * once when both calendar permissions are held. Otherwise a rationale dialog is shown whose
 * request action carries code 10001 and whose refusal runs the denied action.
 */
package app.document.analysis

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import app.tasks.OnePassCallback
import app.voice.DialogHelper
import app.voice.PermissionRequestAction
import com.solvenia.vv.data.local.entity.TodoEntity
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class TodoActionClickListener(
    private val activity: DocumentAnalysisReportActivity,
    private val todo: TodoEntity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                activity.showTodoDialog(todo)
            }
            1 -> {
                activity.showTodoReminder(todo)
            }
            2 -> {
                activity.showTodoDialog(todo)
            }
            3 -> {
                // Stored on the activity before any check, so it is in place before either action
                // runs.
                activity.todo = todo
                val onGranted = ReportActionLambda(activity, 5)
                val onDenied = ReportActionLambda(activity, 6)
                // Adding to the system calendar needs both read and write access
                val readGranted = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.READ_CALENDAR,
                ) == PackageManager.PERMISSION_GRANTED
                val writeGranted = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_CALENDAR,
                ) == PackageManager.PERMISSION_GRANTED
                // With only one of the two granted, the rationale is still shown.
                if (readGranted && writeGranted) {
                    onGranted.invoke()
                } else {
                    DialogHelper.showPermissionRationale(
                        activity,
                        "为了确保您在使用时能够将待办事项添加到系统日历，\"示例应用\"需要申请日历权限",
                        PermissionRequestAction(activity, 10001, 0),
                        { onDenied() },
                        OnePassCallback.onCancelled,
                        OnePassCallback.onDismissed,
                    )
                }
            }
            4 -> {
                activity.showTodoReminder(todo)
            }
            5 -> {
                activity.showTodoDialog(todo)
            }
            6 -> {
                activity.showTodoReminder(todo)
            }
            else -> {
                activity.showTodoDialog(todo)
            }
        }
    }
}
