/*
 * Fetches the result screen's note by its ID, throwing if the activity's noteId is null.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

class FetchNoteById(
    private val activity: TextToSpeechResultActivity
) {
    suspend operator fun invoke() =
        activity.apiService.getNoteById(activity.noteId!!)
}
