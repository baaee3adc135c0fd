/*
 * Asks the API to start synthesis for the progress screen's noteId; start throws if noteId is
 * null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

class SynthesisStarter(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun start() = activity.apiService.startSynthesis(
        activity.noteId!!
    )
}
