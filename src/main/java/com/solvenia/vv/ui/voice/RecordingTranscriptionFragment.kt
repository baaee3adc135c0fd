/*
 * Shows a note's transcription in a RecyclerView, with an optional speaker filter spinner.
 * onViewCreated reads the note id, local count and speaker names from the arguments, wires four
 * ViewModel LiveData streams to TranscriptionObserver instances told apart by index 0–3, starts
 * the first load, then attaches click listeners told apart by index 0–2. The binding exists only
 * between onCreateView and onDestroyView. onResume launches RefreshTranscriptionOnResume only once
 * a note id is known. The ViewModel comes from RecordingTranscriptionViewModelFactory, which reads
 * this fragment's apiService.
 */
package com.solvenia.vv.ui.voice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.recording.LoadTimestampLambda
import app.recording.RefreshTranscriptionOnResume
import app.recording.SpeakerFilterListener
import app.recording.TranscriptionClickListener
import app.recording.TranscriptionObserver
import com.solvenia.vv.data.api.QuickNoteApiService
import com.solvenia.vv.databinding.FragmentRecordingTranscriptionBinding
import com.solvenia.vv.ui.voice.adapter.TranscriptionAdapter
import kotlinx.coroutines.launch

/**
 * 转写展示 Fragment
 */
class RecordingTranscriptionFragment(
    internal val apiService: QuickNoteApiService
) : Fragment() {

    /**
     * Cleared in onDestroyView so the fragment does not keep the old view hierarchy after its view
     * is gone.
     */
    internal var binding: FragmentRecordingTranscriptionBinding? = null
    /**
     * Assigned only after the noteId check in onViewCreated, so reading it when the "noteId"
     * argument is missing throws UninitializedPropertyAccessException.
     */
    internal lateinit var adapter: TranscriptionAdapter

    internal var noteId: String? = null
    internal var speakers: List<String>? = null
    /**
     * Holds the spinner entries with the placeholder first; it stays empty when no speakers were
     * passed.
     */
    internal var speakerOptions: List<String> = emptyList()
    internal var speakerIndex: Int = 0
    internal var localCount: Long = 0L
    internal var localUpdateTime: Long = 0L
    internal var searchKeyword: String? = null
    internal var selectedTitle: String? = null

    /**
     * The factory calls requireActivity(), so the first access must happen while the fragment is
     * attached; in the code here that first access is in onViewCreated.
     */
    internal val viewModel: RecordingTranscriptionViewModel by viewModels(factoryProducer = {
        RecordingTranscriptionViewModelFactory(this)
    })

    companion object {
        const val EMPTY_INDEX = 0
        // Prepended to the speaker names, so it always sits at spinner position 0.
        const val SPEAKER_FILTER_PLACEHOLDER = "发言人筛选"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecordingTranscriptionBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Skips the refresh when the fragment is detached or no note id was read from the
        // arguments.
        val ctx = context ?: return
        val nid = noteId ?: return
        // Runs in lifecycleScope, so the refresh is cancelled if the fragment is destroyed first.
        lifecycleScope.launch {
            RefreshTranscriptionOnResume(ctx, this@RecordingTranscriptionFragment, nid).refresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws IllegalStateException if the fragment was created without a
        // Bundle.
        noteId = requireArguments().getString("noteId")
        localCount = requireArguments().getLong("localCount", 0L)
        // toList stores a separate copy in speakers; a missing argument leaves speakers null.
        val speakerList = requireArguments().getStringArrayList("speakers")
        speakers = speakerList?.toList()
        if (speakerList != null) {
            speakerList.size
        }
        // Without a note id the inflated view is left as is, with no adapter, observers, load or
        // listeners.
        noteId ?: return

        // The spinner stays hidden until a non-empty speaker list is confirmed below; nothing here
        // shows the search field or button.
        binding!!.spSpeaker.visibility = View.GONE
        binding!!.etSearch.visibility = View.GONE
        binding!!.btnSearch.visibility = View.GONE
        binding!!.recycler.layoutManager = LinearLayoutManager(requireContext())
        // The adapter's callback calls viewModel.refresh, which does nothing until the ViewModel's
        // pendingNoteId is set.
        adapter = TranscriptionAdapter(
            null,
            null,
            null
        ) { viewModel.refresh() }
        binding!!.recycler.adapter = adapter

        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and are not stacked when it is recreated.
        viewModel.loading.observe(viewLifecycleOwner, TranscriptionObserver(0, this))
        viewModel.transcriptions.observe(viewLifecycleOwner, TranscriptionObserver(1, this))
        viewModel.status.observe(viewLifecycleOwner, TranscriptionObserver(2, this))
        viewModel.hasMore.observe(viewLifecycleOwner, TranscriptionObserver(3, this))

        loadTranscription()

        binding!!.btnSearch.setOnClickListener(TranscriptionClickListener(this, 0))
        binding!!.btnLoadMore.setOnClickListener(TranscriptionClickListener(this, 1))
        binding!!.btnRetry.setOnClickListener(TranscriptionClickListener(this, 2))
        // Pull-to-refresh is turned off; further pages are requested through btnLoadMore instead.
        binding!!.swipeRefresh.setEnabled(false)

        val list = speakerList
        if (list != null && list.isNotEmpty()) {
            // For speakers ["A", "B"], panels is ["发言人筛选", "A", "B"], so each speaker's spinner
            // position is its list index plus one.
            val panels = listOf(SPEAKER_FILTER_PLACEHOLDER) + list
            val adp = android.widget.ArrayAdapter(
                requireContext(),
                com.solvenia.vv.R.layout.item_spinner_selected,
                panels
            )
            adp.setDropDownViewResource(com.solvenia.vv.R.layout.item_spinner_dropdown)
            binding!!.spSpeaker.adapter = adp
            speakerOptions = panels
            binding!!.spSpeaker.visibility = View.VISIBLE
            binding!!.spSpeaker.onItemSelectedListener = SpeakerFilterListener(this)
        } else {
            binding!!.spSpeaker.visibility = View.GONE
        }
    }

    /**
     * Returns without loading if noteId is null or the fragment is detached; otherwise launches
     * LoadTimestampLambda in lifecycleScope.
     */
    fun loadTranscription() {
        val nid = noteId ?: return
        val ctx = context ?: return
        lifecycleScope.launch {
            LoadTimestampLambda(ctx, this@RecordingTranscriptionFragment, nid).invoke()
        }
    }
}
