/*
 * Fetches the note for the progress screen's noteId; load throws if noteId is null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

class SynthesisNoteLoader(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun load() = activity.apiService.getNoteById(
        activity.noteId!!
    )
}
