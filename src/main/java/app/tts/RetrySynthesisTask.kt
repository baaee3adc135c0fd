package app.tts

import android.view.View
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import kotlinx.coroutines.coroutineScope

/** Retry on the synthesis progress screen: the progress panel again, then the same start as on opening. */
class RetrySynthesisTask(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun run() = coroutineScope {
        activity.binding.errorPanel.visibility = View.GONE
        activity.binding.progressPanel.visibility = View.VISIBLE
        activity.binding.spinner.visibility = View.VISIBLE
        SynthesisProgressCoroutine(activity).run(this)
    }
}
