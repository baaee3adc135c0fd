/*
 * Suspends while it finds the note for a recording id through the activity's transcription
 * manager.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class TranscriptionResultFetcher(
    private val activity: RecordingFileResultActivity,
    private val recordingId: String
) {
    suspend fun fetch() = activity.transcriptionManager.findNoteById(recordingId)
}
