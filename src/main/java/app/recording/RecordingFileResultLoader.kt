/*
 * Loads a recording's result screen in two sequential suspending steps on the same activity.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

class RecordingFileResultLoader(
    private val activity: RecordingFileResultActivity,
    private val recordingId: String,
    private val forceRefresh: Boolean
) {
    suspend fun load() {
        // The transcription is reloaded first, and only then are the text files prepared.
        activity.reloadTranscription(recordingId, forceRefresh)
        activity.prepareTextFiles(recordingId)
    }
}
