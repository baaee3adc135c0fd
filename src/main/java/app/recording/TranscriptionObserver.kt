/*
 * Keeps a recording's transcription screen in step with observed data by showing or hiding the
 * fragment's empty, hint, refresh, search and speaker-filter views. Each instance handles one kind
 * of update, chosen by eventType: 0 carries a syncing flag, 1 a page of transcription rows, 2 a
 * sync title string, and any other value a hint flag. Page updates keep the list adapter in step
 * with the fragment's speakerIndex, which holds the row count from the previous page. Every branch
 * dereferences fragment.binding with !!, so updates must only arrive while the fragment's view
 * exists.
 */
package app.recording

import android.view.View
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.solvenia.vv.R
import com.solvenia.vv.data.repository.TranscriptionPage
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment
import kotlinx.coroutines.launch

/**
 * onChanged casts the incoming value according to eventType, so pairing an observer with a source
 * of another type fails with a cast exception.
 */
class TranscriptionObserver(
    private val eventType: Int,
    private val fragment: RecordingTranscriptionFragment
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (eventType) {
            0 -> {
                // A null value throws here, because the cast is to a non-null Boolean.
                val syncing = value as Boolean
                val data = fragment.viewModel.transcriptions.value
                val hasContent = data != null && data.content.isNotEmpty()
                // The refresh indicator is forced on only when a sync starts with no rows loaded.
                // Once rows exist, any update just stops the indicator.
                if (syncing && !hasContent) {
                    fragment.binding!!.emptyView.visibility = View.GONE
                    fragment.binding!!.emptyHintView.visibility = View.GONE
                    fragment.binding!!.swipeRefresh.visibility = View.VISIBLE
                    fragment.binding!!.swipeRefresh.isRefreshing = true
                } else {
                    fragment.binding!!.swipeRefresh.isRefreshing = false
                }
            }
            1 -> {
                val page = value as TranscriptionPage?
                if (page == null) {
                    // Both branches hide the list and show the same empty text. They differ only
                    // in emptyHintView, which is shown when hasMore is true.
                    if (fragment.viewModel.hasMore.value == true) {
                        fragment.binding!!.emptyView.visibility = View.VISIBLE
                        fragment.binding!!.emptyView.text = "无语音笔记内容"
                        fragment.binding!!.emptyHintView.visibility = View.VISIBLE
                        fragment.binding!!.swipeRefresh.visibility = View.GONE
                        fragment.binding!!.loadMoreSpinner.visibility = View.GONE
                    } else {
                        fragment.binding!!.emptyView.visibility = View.VISIBLE
                        fragment.binding!!.emptyView.text = "无语音笔记内容"
                        fragment.binding!!.emptyHintView.visibility = View.GONE
                        fragment.binding!!.swipeRefresh.visibility = View.GONE
                        fragment.binding!!.loadMoreSpinner.visibility = View.GONE
                    }
                    // Resetting speakerIndex to 0 makes the next non-empty page replace the
                    // adapter's items instead of appending to them.
                    fragment.adapter?.setItems(emptyList())
                    fragment.speakerIndex = 0
                    fragment.binding!!.spSpeaker.visibility = View.GONE
                    fragment.binding!!.etSearch.visibility = View.GONE
                    fragment.binding!!.btnSearch.visibility = View.GONE
                    // hostActivity is null when the fragment sits in another activity and is
                    // passed on as null. The task is launched only when a noteId is known.
                    val hostActivity = fragment.activity as? RecordingDetailHostActivity
                    val noteId = fragment.noteId
                    if (noteId != null) {
                        fragment.lifecycleScope.launch {
                            MissingPageSyncTask(hostActivity, fragment, noteId).run()
                        }
                    }
                } else {
                    val size = page.content.size
                    // The list counts as filtered when a speaker title is selected or the search
                    // keyword is non-blank. On an empty result this keeps the filter controls
                    // visible and shows a different empty text.
                    val isFiltered = fragment.selectedTitle != null || !fragment.searchKeyword.isNullOrBlank()
                    if (size == 0) {
                        fragment.binding!!.emptyView.visibility = View.VISIBLE
                        fragment.binding!!.swipeRefresh.visibility = View.GONE
                        fragment.binding!!.loadMoreSpinner.visibility = View.GONE
                        fragment.adapter?.setItems(emptyList())
                        fragment.speakerIndex = 0
                        if (isFiltered) {
                            fragment.binding!!.spSpeaker.visibility = View.VISIBLE
                            fragment.binding!!.etSearch.visibility = View.VISIBLE
                            fragment.binding!!.btnSearch.visibility = View.VISIBLE
                            fragment.binding!!.emptyView.text = "未找到匹配的内容"
                        } else {
                            fragment.binding!!.spSpeaker.visibility = View.GONE
                            fragment.binding!!.etSearch.visibility = View.GONE
                            fragment.binding!!.btnSearch.visibility = View.GONE
                            fragment.binding!!.emptyView.text = "无语音笔记内容"
                        }
                        val hostActivity = fragment.activity as? RecordingDetailHostActivity
                        val noteId = fragment.noteId
                        if (noteId != null) {
                            fragment.lifecycleScope.launch {
                                EmptyPageSyncTask(hostActivity, fragment, noteId).run()
                            }
                        }
                    } else {
                        fragment.binding!!.emptyView.visibility = View.GONE
                        fragment.binding!!.emptyHintView.visibility = View.GONE
                        fragment.binding!!.swipeRefresh.visibility = View.VISIBLE
                        fragment.binding!!.etSearch.visibility = View.VISIBLE
                        fragment.binding!!.btnSearch.visibility = View.VISIBLE
                        // Without a noteId no loader is started, so the load-more spinner is
                        // hidden here instead.
                        val noteId = fragment.noteId
                        if (noteId != null) {
                            fragment.lifecycleScope.launch {
                                TranscriptionPageLoader(page, fragment, noteId)()
                            }
                        } else {
                            fragment.binding!!.loadMoreSpinner.visibility = View.GONE
                        }
                        // previousSize is the new page's row count, and prevSize is the count from
                        // the last update. For example, with 20 shown and 30 now, rows 20 to 29
                        // are appended and notifyItemRangeInserted(20, 10) is sent. The first 20
                        // rows are assumed unchanged. Equal counts change nothing, and a smaller
                        // count replaces the whole list.
                        val previousSize = page.content.size
                        val prevSize = fragment.speakerIndex
                        if (prevSize == 0) {
                            fragment.adapter?.setItems(page.content)
                        } else if (previousSize > prevSize) {
                            val appended = page.content.subList(prevSize, previousSize)
                            fragment.adapter?.let {
                                val start = it.items.size
                                it.items.addAll(appended)
                                it.notifyItemRangeInserted(start, appended.size)
                            }
                        } else if (previousSize < prevSize) {
                            fragment.adapter?.setItems(page.content)
                        }
                        // Storing the new count makes the next update append only the rows beyond
                        // it.
                        fragment.speakerIndex = previousSize
                    }
                    fragment.binding!!.swipeRefresh.isRefreshing = false
                    // Uses fragment.speakers when set. Otherwise it uses the distinct non-null
                    // speaker_name values of this page, in first-seen order.
                    val speakers = fragment.speakers ?: page.content.mapNotNull { it["speaker_name"]?.toString() }.distinct()
                    if (speakers.isNotEmpty()) {
                        // The placeholder entry always sits at index 0. Comparing by list equality
                        // skips rebuilding the spinner when nothing changed, which keeps the
                        // user's current selection.
                        val options = listOf("发言人筛选") + speakers
                        if (options != fragment.speakerOptions) {
                            val savedSelection = fragment.binding!!.spSpeaker.selectedItem?.toString()
                            val adapter = ArrayAdapter(fragment.requireContext(), R.layout.item_spinner_selected, options)
                            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown)
                            fragment.binding!!.spSpeaker.adapter = adapter
                            // If the earlier selection is no longer offered, for example a speaker
                            // missing from the new page, the spinner falls back to the placeholder
                            // at index 0.
                            val backupSelection = if (savedSelection != null && options.contains(savedSelection)) savedSelection else "发言人筛选"
                            val indexToSelect = options.indexOf(backupSelection).coerceAtLeast(0)
                            // Detach the listener so restoring the selection does not trigger a filter
                            val backupListener = fragment.binding!!.spSpeaker.onItemSelectedListener
                            fragment.binding!!.spSpeaker.onItemSelectedListener = null
                            fragment.binding!!.spSpeaker.setSelection(indexToSelect)
                            fragment.binding!!.spSpeaker.onItemSelectedListener = backupListener
                            fragment.speakerOptions = options
                            fragment.binding!!.spSpeaker.visibility = View.VISIBLE
                            options.size
                        }
                        // An unchanged option list still shows the spinner again after an empty page hid it.
                        if (size > 0 || isFiltered) fragment.binding!!.spSpeaker.visibility = View.VISIBLE
                    } else {
                        // Clearing speakerOptions makes any later non-empty speaker list differ
                        // from it, so the spinner adapter is rebuilt.
                        fragment.binding!!.spSpeaker.visibility = View.GONE
                        fragment.speakerOptions = emptyList()
                    }
                }
            }
            2 -> {
                val syncTextTitle = value as String?
                val hostActivity = when {
                    fragment.activity is RecordingDetailHostActivity -> fragment.activity as RecordingDetailHostActivity
                    else -> null
                }
                // Only that exact title counts as synced. Any other string or null sends false,
                // and nothing happens when the host is not a RecordingDetailHostActivity.
                val isSynced = syncTextTitle == "已同步"
                if (hostActivity != null) {
                    hostActivity.updateSyncTab(isSynced)
                }
            }
            else -> {
                val show = value as Boolean
                if (show) {
                    fragment.binding!!.emptyHintView.visibility = View.VISIBLE
                    // The empty view replaces the list only when there is no page or the page has
                    // no rows, so loaded rows stay visible under the hint.
                    if (fragment.viewModel.transcriptions.value == null || fragment.viewModel.transcriptions.value?.content?.isEmpty() == true) {
                        fragment.binding!!.emptyView.visibility = View.VISIBLE
                        fragment.binding!!.emptyView.text = "无语音笔记内容"
                        fragment.binding!!.swipeRefresh.visibility = View.GONE
                    }
                } else {
                    fragment.binding!!.emptyHintView.visibility = View.GONE
                }
            }
        }
    }
}
