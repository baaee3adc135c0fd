/*
 * Clears the input screen's loading state, then shows the given message as a short toast.
 */
package app.tts

import android.widget.Toast
import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity

class ShowInputToast(
    private val activity: TextToSpeechInputActivity,
    private val message: String
) {
    fun run() {
        activity.setLoadingState(false)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
