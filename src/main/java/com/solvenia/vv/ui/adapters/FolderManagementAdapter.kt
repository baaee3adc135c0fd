/*
 * Lists folders for management, with each row showing the name, note count, a colored icon, and
 * edit and delete buttons; ListAdapter diffs the list using FolderDiffItemCallback.
 * onCreateViewHolder passes both callbacks into the holder. onBindViewHolder fills in the row and
 * wires the listeners for the folder at that position. Tapping the row or the edit button calls
 * onFolderClick, and the delete button calls onDeleteClick; default folders have the delete button
 * hidden.
 */
package com.solvenia.vv.ui.adapters

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import a4.FolderDiffItemCallback
import app.voice.FolderColors
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Folder

/**
 * FolderManagementAdapter - RecyclerView adapter for folder management.
 *
 * Displays folder list with per-item edit and delete buttons.
 */
class FolderManagementAdapter(
    /** Callback for folder click events */
    val onFolderClick: (Folder) -> Unit,
    /** Callback for delete click events */
    val onDeleteClick: (Folder) -> Unit
) : ListAdapter<Folder, RecyclerView.ViewHolder>(FolderDiffItemCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_folder_management, parent, false)
        return FolderViewHolder(view, onFolderClick, onDeleteClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folderHolder = holder as FolderViewHolder
        // Every view and listener is set on each bind, because holders are recycled between
        // folders.
        val folder = getItem(position)

        // Folder name (no truncation)
        folderHolder.nameView.text = folder.name

        // Note count
        folderHolder.countView.text = folderHolder.itemView.context.getString(
            R.string.category_note_count_format, folder.noteCount
        )
        // The count text above is formatted from noteCount with category_note_count_format, unlike
        // the chip adapter, which uses filteredCount; its color is reapplied here on every bind.
        folderHolder.countView.setTextColor(
            ContextCompat.getColor(folderHolder.itemView.context, R.color.text_primary)
        )

        // Palette color derived from the folder and its adapter position
        val index = folderHolder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: DEFAULT_INDEX
        // The index falls back to 0 when the holder has no adapter position, and the color itself
        // comes from FolderColors.folderColor.
        val paletteColor = FolderColors.folderColor(folder, index)
        // The icon background is recolored only if it exists and is a GradientDrawable; mutate()
        // keeps the change on this row instead of every row sharing that drawable.
        folderHolder.iconView.background?.let {
            (it.mutate() as? GradientDrawable)?.setColor(paletteColor)
        }
        // The white color filter applies to the icon image itself, separately from the colored
        // background.
        folderHolder.iconView.setColorFilter(
            ContextCompat.getColor(folderHolder.itemView.context, android.R.color.white)
        )

        // Default folder hides its delete button but keeps the space
        if (folder.isDefault) {
            // INVISIBLE rather than GONE keeps the button's space, so default rows line up with
            // the others; the else branch makes the button visible again on recycled holders.
            folderHolder.deleteView.visibility = View.INVISIBLE
        } else {
            folderHolder.deleteView.visibility = View.VISIBLE
        }

        // Root click — folder click
        folderHolder.itemView.setOnClickListener { folderHolder.onFolderClick(folder) }

        // Edit button — reuses folder click callback
        folderHolder.editView.setOnClickListener { folderHolder.onFolderClick(folder) }

        // Delete button
        folderHolder.deleteView.setOnClickListener { folderHolder.onDeleteClick(folder) }
    }

    /**
     * Plain nested holder that keeps both callbacks and the row's views, which are found once when
     * the row is inflated.
     */
    class FolderViewHolder(
        itemView: View,
        val onFolderClick: (Folder) -> Unit,
        val onDeleteClick: (Folder) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_folder_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_folder_name)
        val countView: TextView = itemView.findViewById(R.id.tv_folder_count)
        val editView: ImageView = itemView.findViewById(R.id.iv_edit)
        val deleteView: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    companion object {
        /**
         * Fallback color index for holders with no adapter position.
         */
        private const val DEFAULT_INDEX = 0
    }
}
