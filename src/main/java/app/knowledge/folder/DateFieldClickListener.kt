/*
 * Handles taps on the two date fields of the time range dialog by opening the fragment's date
 * picker at the held date, or today when none is held. The picked day is written into the shared
 * Ref holders, which are also given to the dialog's confirm listener. After each pick the other
 * end is moved if needed, so a pick cannot leave start after end, and the labels are redrawn.
 */
package app.knowledge.folder

import android.view.View
import android.widget.TextView
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import java.time.LocalDate
import kotlin.jvm.internal.Ref

// 时间范围弹窗中日期输入框的点击事件
class DateFieldClickListener(
    private val fragment: KnowledgeBaseFragment,
    private val startDate: Ref.ObjectRef<LocalDate?>,
    private val endDate: Ref.ObjectRef<LocalDate?>,
    private val startView: TextView,
    private val endView: TextView,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> fragment.showDatePicker(startDate.element ?: LocalDate.now()) { picked ->
                startDate.element = picked
                // For example, with start day 3 and end day 10, picking day 12 as the start moves
                // the end to day 12 too.
                if (endDate.element != null && picked > endDate.element!!) {
                    endDate.element = picked
                }
                KnowledgeBaseFragment.updateTimeRangeLabels(startView, endView, fragment, startDate, endDate)
            }
            // action 1 时 startDate 持有结束日期，endDate 持有开始日期
            else -> fragment.showDatePicker(startDate.element ?: LocalDate.now()) { picked ->
                startDate.element = picked
                if (endDate.element != null && picked < endDate.element!!) {
                    endDate.element = picked
                }
                // The holders are swapped back here so that the labels receive the real start
                // first and the real end second.
                KnowledgeBaseFragment.updateTimeRangeLabels(startView, endView, fragment, endDate, startDate)
            }
        }
    }
}
