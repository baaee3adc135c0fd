/*
 * Opens VoiceSelectionActivity from the text input screen, passing the note id and marking
 * "text_input" as the source.
 */
package app.tts

import android.content.Context
import android.content.Intent
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

class OpenVoiceSelectionLambda(private val activity: TextToSpeechInputActivity, private val noteId: String) {
    fun run() {
        val context: Context = activity
        val intent = Intent(context, VoiceSelectionActivity::class.java)
        intent.putExtra("note_id", noteId)
        intent.putExtra("source_activity", "text_input")
        context.startActivity(intent)
    }
}
