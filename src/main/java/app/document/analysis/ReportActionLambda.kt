package app.document.analysis

import android.view.LayoutInflater
import app.voice.DialogHelper
import app.dialog.PermissionType
import com.solvenia.vv.ui.document.DocumentAnalysisReportActivity

class ReportActionLambda(
    private val activity: DocumentAnalysisReportActivity,
    private val kind: Int
) : () -> Any? {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> activity.apiService
            1, 5 -> {
                activity.todo?.let {
                    activity.showReminderDialog(it)
                    activity.todo = null
                }
                Unit
            }
            2, 6 -> {
                activity.todo = null
                DialogHelper.showPermissionGuide(activity, PermissionType.CALENDAR, null)
                Unit
            }
            3 -> activity.database.qaHistoryItemDao()
            4 -> activity.database.qaSessionInfoDao()
            7 -> LayoutInflater.from(activity)
            else -> {
                activity.todo = null
                Unit
            }
        }
    }
}
