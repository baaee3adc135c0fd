package app.recording

import com.solvenia.vv.ui.voice.RecordingDetailViewModel

/** Stores a ready summary JSON in the note's local row and flags home for a refresh (saveSummaryJob; run on the IO dispatcher). */
class PublishSummaryTask(private val viewModel: RecordingDetailViewModel, private val noteId: String, private val json: String) {
    suspend fun run() = viewModel.saveSummaryJob(noteId, json)
}
