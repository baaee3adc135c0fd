/*
 * Stores a picked end date in the shared range state, keeps the range in order, then has the
 * fragment redraw both range labels.
 */
package app.knowledge.folder

import android.widget.TextView
import com.solvenia.vv.ui.knowledge.KnowledgeBaseFragment
import java.time.LocalDate
import kotlin.jvm.internal.Ref

class EndDatePickedLambda(
    private val btnStart: TextView,
    private val btnEnd: TextView,
    private val fragment: KnowledgeBaseFragment,
    private val pickedEnd: Ref.ObjectRef<LocalDate?>,
    private val pickedStart: Ref.ObjectRef<LocalDate?>
) : Function1<LocalDate, Unit> {
    override fun invoke(picked: LocalDate) {
        pickedEnd.element = picked
        // Keeps start no later than end: with start 10 May and end picked as 3 May, start also
        // becomes 3 May; a null start stays null.
        if (pickedStart.element != null && picked.isBefore(pickedStart.element)) {
            pickedStart.element = picked
        }
        KnowledgeBaseFragment.updateTimeRangeLabels(btnStart, btnEnd, fragment, pickedStart, pickedEnd)
    }
}
