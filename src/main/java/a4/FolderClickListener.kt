/*
 * Routes a click to the folder's view holder, choosing the handler by an action code fixed at
 * construction.
 */
package a4

import android.view.View
import com.solvenia.vv.data.model.Folder
import com.solvenia.vv.ui.adapters.FolderManagementAdapter

class FolderClickListener(
        private val holder: FolderManagementAdapter.FolderViewHolder, private val folder: Folder, private val action: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Codes 0 and 1 both open the folder; any other code, such as 2, deletes it.
            when (action) {
                0 -> holder.onFolderClick(folder)
                1 -> holder.onFolderClick(folder)
                else -> holder.onDeleteClick(folder)
            }
        }
    }
