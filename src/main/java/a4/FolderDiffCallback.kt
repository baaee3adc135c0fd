/*
 * Tells DiffUtil two folders are the same item when their ids match, and unchanged when they are
 * equal.
 */
package a4

import androidx.recyclerview.widget.DiffUtil
import com.solvenia.vv.data.model.Folder

class FolderDiffCallback : DiffUtil.ItemCallback<Folder>() {
    override fun areItemsTheSame(oldItem: Folder, newItem: Folder) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Folder, newItem: Folder) = oldItem == newItem
}
