package app.textnote

import android.widget.RadioGroup
import com.solvenia.vv.ui.text.TextNoteActivity

/**
 * Listens for priority changes, and ids other than the three priority buttons also match no
 * branch.
 */
class TextNoteCheckedListener(private val activity: TextNoteActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val binding = activity.binding
        // The option ids are only compared; the selection is not stored.
        when (checkedId) {
            binding.radioPriorityLow.id,
            binding.radioPriorityMedium.id,
            binding.radioPriorityHigh.id -> Unit
        }
    }
}
