package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailViewModel

/** Stores a ready summary JSON in the note's local row (run on the IO dispatcher). */
class PublishSummaryTask(private val viewModel: RecordingDetailViewModel, private val noteId: String, private val json: String) {
    fun run() = QuickNoteDatabase.getDatabase(viewModel.getApplication()).noteDao().updateSummaryJson(json, System.currentTimeMillis(), noteId)
}
