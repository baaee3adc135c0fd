/*
 * Reloads the note's transcription first, then prepares text files only when not minimizing.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

suspend fun RecordingFileResultActivity.saveRecordingFileResult(noteId: String, shouldMinimize: Boolean) {
    reloadTranscription(noteId, shouldMinimize)
    if (!shouldMinimize) {
        prepareTextFiles(noteId)
    }
}
