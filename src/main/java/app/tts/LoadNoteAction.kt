package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

/**
 * Returns the raw response; exceptions propagate to the caller unhandled.
 */
private suspend fun action (activity: TextToSpeechSynthesisProgressActivity, noteId: String) =
        activity.apiService.getNoteById(noteId)
