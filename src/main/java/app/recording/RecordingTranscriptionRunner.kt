/*
 * Deletes the note with the given id through the result activity's transcriptionManager and
 * returns whatever deleteNoteById returns.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class RecordingTranscriptionRunner(
    private val activity: RecordingFileResultActivity,
    private val noteId: String,
) {
    suspend fun run() =
        activity.transcriptionManager.deleteNoteById(noteId)
}
