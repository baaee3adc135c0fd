/*
 * Fetches transcription segments for the result screen's noteId; load throws if noteId is null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

class TranscriptionSegmentsLoader(private val activity: TextToSpeechResultActivity) {
    suspend fun load() = activity.apiService.getTranscriptionSegments(
        activity.noteId!!
    )
}
