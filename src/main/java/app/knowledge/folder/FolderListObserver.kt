/*
 * Observes the folder list. It hands the adapter a fresh mutable copy and switches the screen
 * between the list and an empty state.
 */
package app.knowledge.folder

import android.view.View
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.ui.knowledge.FolderManagementActivity

class FolderListObserver(
    val activity: FolderManagementActivity
) : (List<Folder>) -> Unit {

    override fun invoke(folders: List<Folder>) {
        val displayFolders = folders.toMutableList()
        activity.folderAdapter.submitList(
            displayFolders,
            androidx.constraintlayout.motion.widget.a_2(folders, activity, 13)
        )
        // An empty list hides the folder list, form and description and shows the empty layout.
        // Any folder reverses all four.
        val isEmpty = folders.isEmpty()
        activity.binding.rvFolders.visibility = if (isEmpty) View.GONE else View.VISIBLE
        activity.binding.formContainer.visibility = if (isEmpty) View.GONE else View.VISIBLE
        activity.binding.tvDescription.visibility = if (isEmpty) View.GONE else View.VISIBLE
        activity.binding.layoutEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
