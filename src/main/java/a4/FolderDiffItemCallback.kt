/*
 * Lets DiffUtil match folders by id, then compare them with equals to decide whether a row is
 * rebound.
 */
package a4

import androidx.recyclerview.widget.DiffUtil
import com.solvenia.vv.data.model.Folder

// ============================================
// DiffUtil回调
// ============================================

class FolderDiffItemCallback : DiffUtil.ItemCallback<Folder>() {
    /**
     * A matching id keeps the same row, even if other fields changed.
     */
    override fun areItemsTheSame(oldItem: Folder, newItem: Folder) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Folder, newItem: Folder) = oldItem == newItem
}
