package app.tts

import android.view.View
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import kotlinx.coroutines.coroutineScope

/** Retry on the synthesis progress screen: the progress panel again, then the synthesis of the voice type starts again (the opening check stops at the failure). */
class RetrySynthesisTask(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun run() = coroutineScope {
        activity.binding.errorPanel.visibility = View.GONE
        activity.binding.progressPanel.visibility = View.VISIBLE
        activity.binding.spinner.visibility = View.VISIBLE
        val progress = SynthesisProgressCoroutine(activity)
        if (activity.voiceType == "COMMERCIAL" || activity.voiceType == "ENTERTAINMENT") progress.startSynthesis(this) else progress.run(this)
    }
}
