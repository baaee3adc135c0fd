/*
 * Fetches the note record for a note id through the activity's transcription manager and returns
 * it unchanged.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class StartTranscriptionTask(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    suspend operator fun invoke(): Any? {
        return activity.transcriptionManager.getNoteRecord(noteId)
    }
}
