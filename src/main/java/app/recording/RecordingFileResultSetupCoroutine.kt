/*
 * Reloads the note's transcription only; unlike the save path, no text files are prepared.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

suspend fun RecordingFileResultActivity.setupRecordingFileResult(noteId: String, shouldMinimize: Boolean) {
    reloadTranscription(noteId, shouldMinimize)
}
