/*
 * Routes one callback object to one of several RecordingFileResultActivity behaviours, chosen by
 * the integer lambda given at construction. The generic invoke casts its argument to the type that
 * selector expects, so passing the wrong type for a selector throws ClassCastException. Selectors
 * 0 and 1 open edit dialogs for a segment, and 2 relabels speakers and publishes a segment list.
 * Selectors 3, 4, 7 and any other value set loading, load-more, edit and empty-state views from a
 * Boolean, and 5 and 6 show messages. All state lives on the activity and its view model, and this
 * class holds none of its own.
 */
package app.recording

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.EditContentDialog
import app.dialog.SpeakerNoteDialog
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecordingFileResultCallback(
    private val activity: RecordingFileResultActivity,
    private val lambda: Int
) : Function1<Any?, Unit> {


    override fun invoke(p1: Any?) {
        when (lambda) {
            // Selectors 0 and 1 share this path, and showEditDialog checks lambda again to pick
            // which dialog opens.
            0 -> showEditDialog(p1 as TranscriptionSegment)
            1 -> showEditDialog(p1 as TranscriptionSegment)
            2 -> {
                // Segments are not changed in place: each one is replaced, in the same order, by a
                // copy in which only speakerName may differ.
                val segments = p1 as List<TranscriptionSegment>
                val renamedSegments = ArrayList<TranscriptionSegment>(segments.size)
                val iterator = segments.iterator()
                while (iterator.hasNext()) {
                    val segment = iterator.next()
                    var name = segment.speakerName?.trim()
                    val speakerId = segment.speakerId?.trim()
                    // Missing or raw speaker labels get a numbered display name taken from the speaker id
                    if (name.isNullOrBlank() || name.startsWith("speaker_") || name.startsWith("Guest-")) {
                        // Sources are tried in order: an id starting with speaker_, then an id
                        // starting with Guest-, then a name starting with speaker_. A suffix that
                        // is not an integer becomes 1. For example, id "speaker_3" gives the
                        // prefix plus 3, id "Guest-ab" gives the prefix plus 1, and a blank name
                        // with a null id falls to the last branch.
                        name = if (speakerId != null && speakerId.startsWith("speaker_")) {
                            "\u4eba\u7269" + (speakerId.removePrefix("speaker_").toIntOrNull() ?: 1)
                        } else if (speakerId != null && speakerId.startsWith("Guest-")) {
                            "\u4eba\u7269" + (speakerId.removePrefix("Guest-").toIntOrNull() ?: 1)
                        } else if (name != null && name.startsWith("speaker_")) {
                            "\u4eba\u7269" + (name.removePrefix("speaker_").toIntOrNull() ?: 1)
                        } else {
                            "\u4eba\u72691"
                        }
                    }
                    renamedSegments.add(segment.copy(speakerName = name))
                }
                // The adapter receives the renamed copies, and the count passed to
                // updateRecordingStats below is the size of that list.
                activity.transcriptionAdapter.submitList(renamedSegments)
                activity.updateLoadMoreVisibility()
                // Stats are updated only for types other than "REALTIME" and only when noteId is
                // set, in a main-dispatcher coroutine bound to the activity's lifecycle.
                if (activity.recordingType != "REALTIME") {
                    activity.noteId?.let { id -> activity.lifecycleScope.launch(Dispatchers.Main) { activity.updateRecordingStats(renamedSegments.size, id) } }
                }
            }
            3 -> updateVisibility(p1 as Boolean)
            4 -> updateVisibility(p1 as Boolean)
            // Selectors 5 and 6 go to the String overload, which branches on lambda again.
            5 -> invoke(p1 as String)
            6 -> invoke(p1 as String)
            7 -> updateVisibility(p1 as Boolean)
            else -> updateVisibility(p1 as Boolean)
        }
    }

    operator fun invoke(message: String) {
        if (lambda == 5) {
            if (message.isNotEmpty()) {
                // Returning here also skips the load-more reset below, so a cancel message or a
                // message arriving after the activity closes leaves isLoadingMore unchanged.
                if (message.contains("cancel") || activity.isFinishing || activity.isDestroyed) {
                    return
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
            if (activity.isLoadingMore) {
                activity.binding.progressLoadMore.visibility = View.GONE
                activity.isLoadingMore = false
            }
        } else if (message.isNotEmpty()) {
            // Other selectors toast only while the view model's errorMessage is null or empty. An
            // empty message shows nothing.
            if (activity.viewModel.errorMessage.value.isNullOrEmpty()) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showEditDialog(segment: TranscriptionSegment) {
        when (lambda) {
            0 -> SpeakerNoteDialog(activity, segment.speakerName ?: "", SegmentEditLambda(activity, segment, 0)).show()
            else -> EditContentDialog(activity, segment.text, SegmentEditLambda(activity, segment, 1)).show()
        }
    }

    /**
     * The flag means something different for each selector. For 3 it drives the loading spinner
     * and hideActions, for 4 it sets showLoadMore, for 7 it enters or leaves the edit bar, and for
     * any other value it chooses between the empty layout and the list.
     */
    fun updateVisibility(boolean_flag: Boolean) {
        when (lambda) {
            3 -> {
                activity.hideActions = boolean_flag
                activity.binding.progressLoading.visibility = if (boolean_flag) View.VISIBLE else View.GONE
                activity.binding.btnEdit.isEnabled = !boolean_flag
                // When loading ends, a pending load-more spinner is cleared as well, so both
                // indicators stop together.
                if (!boolean_flag && activity.isLoadingMore) {
                    activity.binding.progressLoadMore.visibility = View.GONE
                    activity.isLoadingMore = false
                }
                if (!boolean_flag) {
                    val empty = activity.viewModel.empty.value == true
                    val loadComplete = activity.viewModel.loadComplete.value == true
                    // The empty layout is shown only while loading is incomplete. When the view
                    // model is empty and loading is complete, neither branch runs and visibility
                    // stays as it was.
                    if (empty && !loadComplete) {
                        activity.binding.layoutEmpty.visibility = View.VISIBLE
                        activity.binding.rvTranscription.visibility = View.GONE
                    } else if (!empty) {
                        activity.binding.layoutEmpty.visibility = View.GONE
                        activity.binding.rvTranscription.visibility = View.VISIBLE
                    }
                    if (activity.syncStatus == "FAILED") {
                    }
                    activity.updateActionButtons()
                }
            }
            4 -> {
                activity.showLoadMore = boolean_flag
                activity.updateLoadMoreVisibility()
            }
            // Entering edit mode hides the failure, action and toggle views and the sync banner.
            // The list is shown only when the view model is not empty and also holds at least one
            // segment.
            7 -> if (boolean_flag) {
                activity.binding.layoutFailed.visibility = View.GONE
                activity.binding.btnEdit.visibility = View.GONE
                activity.binding.layoutActions.visibility = View.GONE
                activity.binding.btnSpeakerToggle.visibility = View.GONE
                activity.hideSyncBanner()
                activity.binding.layoutEditBar.visibility = View.VISIBLE
                val empty = activity.viewModel.empty.value == true
                val noSegments = activity.viewModel.segments.value.isNullOrEmpty()
                if (!empty && !noSegments) {
                    activity.binding.layoutEmpty.visibility = View.GONE
                    activity.binding.rvTranscription.visibility = View.VISIBLE
                } else {
                    activity.binding.layoutEmpty.visibility = View.VISIBLE
                    activity.binding.rvTranscription.visibility = View.GONE
                }
            } else {
                activity.binding.layoutEditBar.visibility = View.GONE
                // Leaving edit mode restores either the failed layout or the action row and
                // toggle, depending on whether syncStatus is "FAILED".
                if (activity.syncStatus == "FAILED") {
                    activity.binding.layoutActions.visibility = View.GONE
                    activity.binding.btnSpeakerToggle.visibility = View.GONE
                    activity.binding.layoutFailed.visibility = View.VISIBLE
                } else {
                    activity.binding.layoutActions.visibility = View.VISIBLE
                    activity.binding.btnSpeakerToggle.visibility = View.VISIBLE
                    activity.binding.layoutFailed.visibility = View.GONE
                }
                activity.hideSyncBanner()
                activity.updateSpeakerToggle()
                activity.updateActionButtons()
                activity.updateLoadMoreVisibility()
                // Here hideActions overrides the empty flag: while it is true, the list is shown
                // even if the view model reports empty.
                if (activity.viewModel.empty.value != true || activity.hideActions) {
                    activity.binding.layoutEmpty.visibility = View.GONE
                    activity.binding.rvTranscription.visibility = View.VISIBLE
                } else {
                    activity.binding.layoutEmpty.visibility = View.VISIBLE
                    activity.binding.rvTranscription.visibility = View.GONE
                }
            }
            else -> {
                val loadComplete = activity.viewModel.loadComplete.value == true
                // Once loadComplete is true, neither branch changes visibility and only
                // updateActionButtons runs. Otherwise a false flag or a true hideActions shows the
                // list, and a true flag shows the empty layout.
                if (!boolean_flag || activity.hideActions) {
                    if (!loadComplete) {
                        activity.binding.layoutEmpty.visibility = View.GONE
                        activity.binding.rvTranscription.visibility = View.VISIBLE
                    }
                } else if (!loadComplete) {
                    activity.binding.layoutEmpty.visibility = View.VISIBLE
                    activity.binding.rvTranscription.visibility = View.GONE
                    if (activity.syncStatus == "FAILED") {
                    }
                }
                activity.updateActionButtons()
            }
        }
    }
}
