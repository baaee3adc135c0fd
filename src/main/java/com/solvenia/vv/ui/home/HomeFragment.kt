/*
 * Lists notes in a RecyclerView and narrows them by filter button or search text, swapping in an
 * empty-state layout when nothing matches. The notes field is the single source: applyFilter,
 * filterNotes and filterByType each derive a subset from it and hand it to showNotes, which
 * updates the adapter and visibility. currentFilter remembers the button choice so that clearing
 * the search restores it. Views are bound in onViewCreated, so the filter methods rely on that
 * having run.
 */
package com.solvenia.vv.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.voice.AuthTokenStore
import com.google.android.material.button.MaterialButton
import com.solvenia.vv.R
import com.solvenia.vv.data.model.Note
import com.solvenia.vv.data.model.NoteType
import com.solvenia.vv.ui.adapters.NoteAdapter
import app.home.filter.NoteFilter
import org.koin.android.ext.android.inject

class HomeFragment : Fragment() {

    private val authTokenStore: AuthTokenStore by inject()

    private lateinit var recyclerView: RecyclerView
    private lateinit var noteAdapter: NoteAdapter
    private lateinit var searchView: SearchView
    private lateinit var filterAllButton: MaterialButton
    private lateinit var filterTodoButton: MaterialButton
    private lateinit var filterTypeButton: MaterialButton
    private lateinit var emptyLayout: View

    private var notes: List<Note> = emptyList()
    /**
     * Starts as ALL. applyFilter updates it, and updateFilterButtons reads it to mark exactly one
     * button selected.
     */
    internal var currentFilter: NoteFilter = NoteFilter.ALL

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_notes)
        searchView = view.findViewById(R.id.search_view)
        filterAllButton = view.findViewById(R.id.btn_filter_all)
        filterTodoButton = view.findViewById(R.id.btn_filter_todo)
        filterTypeButton = view.findViewById(R.id.btn_filter_type)
        emptyLayout = view.findViewById(R.id.empty_layout)

        filterAllButton.setOnClickListener { applyFilter(NoteFilter.ALL) }
        filterTodoButton.setOnClickListener { applyFilter(NoteFilter.TODO_ONLY) }
        filterTypeButton.setOnClickListener { applyFilter(NoteFilter.BY_TYPE) }

        updateFilterButtons()

        // Both callbacks are empty lambdas, so whatever the adapter reports through them is
        // ignored here.
        noteAdapter = NoteAdapter({ }) { }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = noteAdapter

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true tells SearchView the submit was handled.
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let { filterNotes(it) }
                return true
            }

            // Filters on every keystroke. A null text leaves the shown list unchanged.
            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let { filterNotes(it) }
                return true
            }
        })

        if (!authTokenStore.isLoggedIn()) {
            notes = emptyList()
            applyFilter(currentFilter)
        } else {
            notes = emptyList()
            applyFilter(currentFilter)
        }
    }

    private fun filterNotes(query: String) {
        // An empty query, as after clearing the search box, falls back to the button filter rather
        // than to the whole list.
        if (query.isEmpty()) {
            applyFilter(currentFilter)
        } else {
            val filtered = notes.filter { note ->
                note.title.contains(query, ignoreCase = true) ||
                        note.content.contains(query, ignoreCase = true) ||
                        note.tags.any { it.contains(query, ignoreCase = true) }
            }
            showNotes(filtered)
        }
    }

    internal fun applyFilter(filter: NoteFilter) {
        currentFilter = filter
        updateFilterButtons()
        val filtered = when (filter) {
            NoteFilter.ALL -> notes
            NoteFilter.TODO_ONLY -> notes.filter { it.hasTodos }
            // BY_TYPE lets every note through; narrowing by type happens only in filterByType.
            NoteFilter.BY_TYPE -> notes
        }
        showNotes(filtered)
    }

    internal fun updateFilterButtons() {
        filterAllButton.isSelected = currentFilter == NoteFilter.ALL
        filterTodoButton.isSelected = currentFilter == NoteFilter.TODO_ONLY
        filterTypeButton.isSelected = currentFilter == NoteFilter.BY_TYPE
    }

    private fun showNotes(items: List<Note>) {
        noteAdapter.submitList(items)
        val isEmpty = items.isEmpty()
        emptyLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }

    /**
     * Leaves currentFilter and the buttons unchanged, so a later empty search shows the button
     * filter's list rather than this type subset.
     */
    internal fun filterByType(type: String) {
        // Only the exact strings VOICE and DOCUMENT match. Anything else, such as "voice", gives
        // null and shows all notes.
        val noteType = when (type) {
            "VOICE" -> NoteType.VOICE
            "DOCUMENT" -> NoteType.DOCUMENT
            else -> null
        }
        val filtered = if (noteType != null) {
            notes.filter { it.type == noteType }
        } else {
            notes
        }
        showNotes(filtered)
    }
}
