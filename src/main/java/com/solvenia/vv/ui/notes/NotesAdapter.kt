/*
 * Adapts Note objects to card rows in a RecyclerView, with ListAdapter diffing submitted lists
 * through NoteAdapter's NoteDiffCallback and each holder getting the click callback given to the
 * adapter.
 */
package com.solvenia.vv.ui.notes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.databinding.ItemNoteCardBinding
import java.text.SimpleDateFormat
import java.util.Locale
import com.solvenia.vv.ui.adapters.NoteAdapter.NoteDiffCallback

class NotesAdapter(
    private val onNoteClick: (Note) -> Unit
) : ListAdapter<Note, NotesAdapter.NoteViewHolder>(NoteDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val binding = ItemNoteCardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NoteViewHolder(binding, onNoteClick)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class NoteViewHolder(
        private val binding: ItemNoteCardBinding,
        private val onNoteClick: (Note) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Letters in the pattern are date fields and the Chinese characters print as they are,
         * giving for example "03月07日".
         */
        private val dateFormat = SimpleDateFormat("MM月dd日", Locale.getDefault())

        /**
         * Prints the word for today followed by a 24-hour time, for example "今天 09:05".
         */
        private val todayFormat = SimpleDateFormat("今天 HH:mm", Locale.getDefault())

        /**
         * Holds no pattern letters, so it prints the same text for any date.
         */
        private val yesterdayFormat = SimpleDateFormat("昨天", Locale.getDefault())

        fun bind(note: Note) {
        }
    }
}
