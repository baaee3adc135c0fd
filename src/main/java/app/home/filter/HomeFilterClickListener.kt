/*
 * Reacts to the home screen's filter buttons. Mode 0 shows all notes and mode 1 shows only to-dos.
 * Any other mode opens a type dialog whose three rows each get a FilterTypeClickListener. Each
 * direct filter sets currentFilter first, then refreshes the buttons, then applies that same
 * value.
 */
package app.home.filter

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.solvenia.vv.R
import com.solvenia.vv.ui.home.HomeFragment

class HomeFilterClickListener(
    val fragment: HomeFragment,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                fragment.currentFilter = NoteFilter.ALL
                fragment.updateFilterButtons()
                fragment.applyFilter(fragment.currentFilter)
            }
            1 -> {
                fragment.currentFilter = NoteFilter.TODO_ONLY
                fragment.updateFilterButtons()
                fragment.applyFilter(fragment.currentFilter)
            }
            else -> {
                // Inflated with a null parent because the dialog provides the container through
                // setView.
                val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_type_filter, null)
                val alert = AlertDialog.Builder(fragment.requireContext())
                    .setView(dialogView)
                    .create()
                // Rows pass indices 0, 1 and 2 together with the alert, so a tap can close this
                // same dialog.
                dialogView.findViewById<View>(R.id.layout_filter_voice)
                    .setOnClickListener(FilterTypeClickListener(alert, fragment, 0))
                dialogView.findViewById<View>(R.id.layout_filter_document)
                    .setOnClickListener(FilterTypeClickListener(alert, fragment, 1))
                dialogView.findViewById<View>(R.id.layout_filter_text)
                    .setOnClickListener(FilterTypeClickListener(alert, fragment, 2))
                // A transparent window background leaves only the inflated layout's own drawing
                // visible.
                alert.window?.setBackgroundDrawableResource(android.R.color.transparent)
                alert.show()
            }
        }
    }
}
