/*
 * Starts transcription for the key via the activity's createApiService and returns the response
 * unchanged.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechProgressActivity

class StartTranscriptionTask(
    private val activity: TextToSpeechProgressActivity,
    private val transcriptionKey: String
) {
    suspend fun run() = activity.createApiService().startTranscription(transcriptionKey)
}
