/*
 * Handles a tap on one row of the type filter dialog. The row's index picks a note type. The
 * listener then closes the dialog, switches the fragment to type filtering, refreshes its filter
 * buttons and filters by that type.
 */
package app.home.filter

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.ui.home.HomeFragment

class FilterTypeClickListener(
    val dialog: AlertDialog,
    val fragment: HomeFragment,
    val index: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Index 0 gives voice and 1 gives document. Any other value, including 2, falls through to
        // text.
        when (index) {
            0 -> {
                dialog.dismiss()
                fragment.currentFilter = NoteFilter.BY_TYPE
                fragment.updateFilterButtons()
                fragment.filterByType("voice")
            }
            1 -> {
                dialog.dismiss()
                fragment.currentFilter = NoteFilter.BY_TYPE
                fragment.updateFilterButtons()
                fragment.filterByType("document")
            }
            else -> {
                dialog.dismiss()
                fragment.currentFilter = NoteFilter.BY_TYPE
                fragment.updateFilterButtons()
                fragment.filterByType("text")
            }
        }
    }
}
