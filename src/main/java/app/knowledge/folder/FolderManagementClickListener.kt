/*
 * Handles the folder screen's buttons. Mode 0 closes the activity, and any other mode opens the
 * create dialog with an empty name.
 */
package app.knowledge.folder

import android.view.View
import com.solvenia.vv.R
import com.solvenia.vv.ui.knowledge.FolderManagementActivity

class FolderManagementClickListener(
    val activity: FolderManagementActivity,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> activity.finish()
            // Kind 4 is none of 0 to 3, so FolderActionLambda takes its else branch and creates a
            // folder from the entered name.
            1 -> activity.showCategoryDialog(
                R.string.category_create_title,
                R.string.category_create_action,
                "",
                FolderActionLambda(activity, 4)
            )
            else -> activity.showCategoryDialog(
                R.string.category_create_title,
                R.string.category_create_action,
                "",
                FolderActionLambda(activity, 4)
            )
        }
    }
}
