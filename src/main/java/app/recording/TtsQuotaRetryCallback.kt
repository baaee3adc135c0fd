package app.recording

import com.solvenia.vv.ui.texttospeech.TextToSpeechInputActivity
import android.content.Intent
import com.solvenia.vv.ui.voice.TextToSpeechFragment

/** Runs once the text-to-speech quota allows: opens the text input page (tab [tab] stays saved). */
internal class TtsQuotaRetryCallback(private val fragment: TextToSpeechFragment, private val tab: Int) : () -> Unit {
    override fun invoke() {
        fragment.startActivity(Intent(fragment.requireContext(), TextToSpeechInputActivity::class.java))
    }
}
