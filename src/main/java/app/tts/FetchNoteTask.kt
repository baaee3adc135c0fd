/*
 * Loads the activity's note through its API service; noteId must be non-null or this throws.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

class FetchNoteTask(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend operator fun invoke() = activity.apiService.getNoteById(activity.noteId!!)
}
