package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

/**
 * Waits for the activity's synthesis to finish.
 */
internal class AwaitSynthesisCoroutine(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun run() {
        // Returns only when awaitSynthesis returns, and its exceptions reach the caller.
        TextToSpeechSynthesisProgressActivity.awaitSynthesis(activity)
    }
}
