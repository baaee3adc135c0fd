/*
 * Stores a picked start date in the shared range state, keeps the range in order, then has the
 * fragment redraw both range labels.
 */
package app.knowledge.folder

import android.widget.TextView
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import java.time.LocalDate
import kotlin.jvm.internal.Ref

class StartDatePickedLambda(
    private val btnStart: TextView,
    private val btnEnd: TextView,
    private val fragment: KnowledgeBaseFragment,
    private val pickedStart: Ref.ObjectRef<LocalDate?>,
    private val pickedEnd: Ref.ObjectRef<LocalDate?>
) : Function1<LocalDate, Unit> {
    override fun invoke(picked: LocalDate) {
        pickedStart.element = picked
        // Keeps end no earlier than start: with end 3 May and start picked as 10 May, end also
        // becomes 10 May; a null end stays null.
        if (pickedEnd.element != null && picked.isAfter(pickedEnd.element)) {
            pickedEnd.element = picked
        }
        KnowledgeBaseFragment.updateTimeRangeLabels(btnStart, btnEnd, fragment, pickedStart, pickedEnd)
    }
}
