/*
 * Makes the problem-type buttons act as a single choice. Each button gets its own listener that
 * holds its index. A click restyles every button in the shared list as unselected, highlights the
 * clicked one, and stores problemTypes[position] as selectedProblemType. ReportButtonClickListener
 * checks that value before it submits.
 */
package app.report.ui

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.ui.report.ReportActivity

class ReportTypeSelectListener(
    val buttons: List<MaterialButton>,
    val button: MaterialButton,
    val activity: ReportActivity,
    val position: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 清除所有选中状态
        buttons.forEach { btn ->
            btn.isSelected = false
            btn.strokeColor = ContextCompat.getColorStateList(activity, R.color.divider_color)
            btn.setTextColor(ContextCompat.getColor(activity, R.color.text_primary))
        }

        // 设置当前选中状态
        button.isSelected = true
        button.strokeColor = ContextCompat.getColorStateList(activity, R.color.primary_blue)
        button.setTextColor(ContextCompat.getColor(activity, R.color.primary_blue))

        // 缓存选中的问题类型
        activity.selectedProblemType = activity.problemTypes[position] as String
    }
}
