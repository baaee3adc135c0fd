/*
 * Sends one note's speaker-display setting to the API as a map with a single enabled key, and
 * returns the call's result.
 */
package app.recording

import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal class SpeakerDisplayUpdater2(
    private val activity: RecordingFileResultActivity,
    private val noteId: String,
    private val enabled: Boolean,
) {
    suspend fun run() =
        activity.apiService.updateSpeakerDisplay(
            noteId,
            mapOf("enabled" to enabled),
        )
}
