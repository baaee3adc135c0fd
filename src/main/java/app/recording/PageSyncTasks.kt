package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import com.solvenia.vv.ui.voice.RecordingTranscriptionFragment

/** An empty or missing transcript page: the host refreshes the note from the server (its sync state and segments). */
class MissingPageSyncTask(private val activity: RecordingDetailHostActivity?, private val fragment: RecordingTranscriptionFragment, private val noteId: String) {
    fun run() { activity?.refreshRecordingStatus(noteId) }
}

typealias EmptyPageSyncTask = MissingPageSyncTask
