/*
 * Passes a synthesis request for the result screen to DialogHelper.syncNote, together with the
 * activity's apiService, its class, a navigation callback built from ActivityNavigationAction, and
 * the note id.
 */
package app.tts

import app.login.ActivityNavigationAction
import app.voice.DialogHelper
import app.voice.DocumentOperationType
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

class SynthesisCoroutine(private val activity: TextToSpeechResultActivity, private val useSsml: Boolean, private val text: String, private val voiceOptions: DocumentOperationType, private val noteId: Long?) {
    suspend fun run() {
        val apiService = activity.apiService
        // Only a positive limit is passed on. A limit of zero or less becomes null.
        val limit = activity.limit
        DialogHelper.syncNote(
            apiService, useSsml, text, voiceOptions,
            TextToSpeechResultActivity::class.java,
            activity, { ActivityNavigationAction(activity, 8)() }, true,
            noteId, if (limit > 0) limit else null
        )
    }
}
