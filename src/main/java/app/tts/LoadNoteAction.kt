/*
 * Wraps one note lookup: run fetches the note with this id through the activity's apiService.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

class LoadNoteAction(private val activity: TextToSpeechSynthesisProgressActivity, private val noteId: String) {
    suspend fun run() =
        activity.apiService.getNoteById(noteId)
}
