/*
 * Shows folders as selectable chips in a RecyclerView, with list updates computed by ListAdapter
 * using FolderDiffCallback. onCreateViewHolder inflates a chip and passes the click callback to
 * its holder. onBindViewHolder then fills in the name, the count, the palette-colored icon circle
 * and the selection styling for the folder at that position. The chip whose folder id equals
 * selectedFolderId gets a stroke and the secondary background. Setting that field does not rebind
 * any rows by itself.
 */
package com.solvenia.vv.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import a4.FolderDiffCallback
import app.voice.FolderColors
import com.google.android.material.card.MaterialCardView
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Folder
import kotlin.math.roundToInt

/**
 * FolderAdapter - RecyclerView adapter for displaying folder/category chips.
 */
class FolderAdapter(
    /** Callback for folder click events */
    val onFolderClick: (Folder) -> Unit
) : ListAdapter<Folder, RecyclerView.ViewHolder>(FolderDiffCallback()) {

    /** Id of the folder whose chip is shown as selected */
    var selectedFolderId: String? = null

    /**
     * The chip is inflated without attaching it to the parent, because RecyclerView attaches it
     * itself; the holder keeps the adapter's click callback.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_folder_chip, parent, false)
        return FolderViewHolder(view, onFolderClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns FolderViewHolder.
        val folderHolder = holder as FolderViewHolder
        val folder = getItem(position)
        // The name and the count share one text color, which is reapplied on every bind because
        // holders are recycled.
        val textColor = ContextCompat.getColor(folderHolder.itemView.context, R.color.text_primary)

        // Folder name with 6-char truncation
        val displayName = if (folder.name.length <= 6) folder.name else folder.name.take(6) + "..."
        // Names of up to six characters show whole, and longer ones keep six characters plus an
        // ellipsis: "Meetings" (8) becomes "Meetin...", while "Ideas" stays as it is.
        folderHolder.nameView.setTextColor(textColor)
        folderHolder.nameView.text = displayName

        // Note count
        val countText = "(" + folder.filteredCount + ")"
        // The count is made visible on every bind and shows filteredCount in parentheses, so 3
        // becomes "(3)".
        folderHolder.countView.visibility = View.VISIBLE
        folderHolder.countView.text = countText
        folderHolder.countView.setTextColor(textColor)

        // Palette color derived from the folder and its adapter position
        val index = folderHolder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: DEFAULT_INDEX
        // When the holder has no adapter position (NO_POSITION), index 0 is passed to
        // FolderColors.folderColor instead.
        val paletteColor = FolderColors.folderColor(folder, index)
        // mutate() gives this chip its own drawable state, so tinting it does not recolor circles
        // on other chips loaded from the same resource; if the drawable is null, the previous
        // background stays.
        val bgDrawable = ContextCompat.getDrawable(folderHolder.itemView.context, R.drawable.bg_folder_icon_circle)?.mutate()
        bgDrawable?.let {
            DrawableCompat.setTint(it, paletteColor)
            folderHolder.iconView.background = it
        }

        // Folder icon tinted white
        val iconSource = folderHolder.iconView.drawable.mutate()
        // The current icon drawable is mutated and wrapped before the white tint is applied, so
        // the tint stays on this view's copy.
        val iconTinted = DrawableCompat.wrap(iconSource)
        DrawableCompat.setTint(iconTinted, ContextCompat.getColor(folderHolder.itemView.context, android.R.color.white))
        folderHolder.iconView.setImageDrawable(iconTinted)

        // Selection state UI — stroke on MaterialCardView, no elevation
        val isSelected = folder.id == selectedFolderId
        val context = folderHolder.itemView.context
        // The selected stroke is 1.5 dp rounded to whole pixels: density 2.0 gives 3 px, and
        // density 2.75 gives 4.125, which rounds to 4 px; unselected chips get 0.
        val strokeWidthPx = if (isSelected) (context.resources.displayMetrics.density * 1.5f).roundToInt() else 0
        folderHolder.cardView.strokeWidth = strokeWidthPx
        folderHolder.cardView.strokeColor = ContextCompat.getColor(
            context,
            if (isSelected) R.color.border_light else android.R.color.transparent
        )
        folderHolder.cardView.setCardBackgroundColor(
            if (isSelected) ContextCompat.getColor(context, R.color.background_secondary)
            else ContextCompat.getColor(context, R.color.background_card)
        )
        // Elevation is reset to zero on every bind, so depth never marks the selection.
        folderHolder.cardView.cardElevation = 0f

        // Click handler — reports the folder to the holder's callback
        folderHolder.itemView.setOnClickListener { folderHolder.onFolderClick(folder) }
    }

    /**
     * Inner holder that keeps the click callback and the chip's child views, which are found once
     * when the chip is inflated.
     */
    inner class FolderViewHolder(
        itemView: View,
        val onFolderClick: (Folder) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * The layout root itself must be a MaterialCardView, otherwise this cast throws
         * ClassCastException.
         */
        val cardView: MaterialCardView = itemView as MaterialCardView
        val iconView: ImageView = itemView.findViewById(R.id.iv_folder_icon)
        val nameView: TextView = itemView.findViewById(R.id.tv_folder_name)
        val countView: TextView = itemView.findViewById(R.id.tv_note_count)
    }

    companion object {
        /**
         * Fallback color index used when a holder has no adapter position.
         */
        private const val DEFAULT_INDEX = 0
    }
}
