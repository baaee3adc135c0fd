/*
 * Applies an edited value to one transcription segment by launching a task in the activity's
 * viewModelScope. The activity's syncStatus picks the task: "FAILED" selects
 * LocalSpeakerNameUpdateCoroutine or UpdateSegmentTextTask, and any other status selects
 * SpeakerNameSyncCoroutine or UpdateSegmentTextJob. Each task receives the note id, the segment
 * id, the value and the view model.
 */
package app.recording

import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.LocalSpeakerNameUpdateCoroutine
import app.viewmodel.tasks.SpeakerNameSyncCoroutine
import app.viewmodel.tasks.UpdateSegmentTextJob
import app.viewmodel.tasks.UpdateSegmentTextTask
import com.solvenia.vv.ui.voice.RecordingFileResultActivity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.launch

class SegmentEditLambda(
    private val activity: RecordingFileResultActivity,
    private val segment: TranscriptionSegment,
    private val kind: Int
) : (String) -> Unit {
    // kind 0 receives a new speaker name, any other kind a new segment text
    override fun invoke(value: String) {
        when (kind) {
            0 -> {
                // syncStatus is read when the callback runs, not when it is built, so a status
                // change between creating the callback and the edit picks the other branch.
                if (activity.syncStatus == "FAILED") {
                    val viewModel = activity.viewModel
                    viewModel.viewModelScope.launch {
                        // A null noteId throws inside the launched coroutine, not from the launch
                        // call itself.
                        LocalSpeakerNameUpdateCoroutine(activity.noteId!!, segment.id, value, viewModel).execute()
                    }
                } else {
                    val viewModel = activity.viewModel
                    viewModel.viewModelScope.launch {
                        SpeakerNameSyncCoroutine(activity.noteId!!, segment.id, value, viewModel).execute()
                    }
                }
            }
            else -> {
                if (activity.syncStatus == "FAILED") {
                    val viewModel = activity.viewModel
                    viewModel.viewModelScope.launch {
                        UpdateSegmentTextTask(activity.noteId!!, segment.id, value, viewModel).run()
                    }
                } else {
                    val viewModel = activity.viewModel
                    viewModel.viewModelScope.launch {
                        UpdateSegmentTextJob(activity.noteId!!, segment.id, value, viewModel).execute()
                    }
                }
            }
        }
    }
}
