package app.tts

import android.view.View
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Retry on the synthesis progress screen: the progress panel again, then the synthesis of the voice type starts again (the opening check stops at the failure). */
class RetrySynthesisTask(private val activity: TextToSpeechSynthesisProgressActivity) {
    suspend fun run() = coroutineScope {
        activity.binding.errorPanel.visibility = View.GONE
        activity.binding.progressPanel.visibility = View.VISIBLE
        activity.binding.spinner.visibility = View.VISIBLE
        when (activity.voiceType) {
            "COMMERCIAL" -> TextToSpeechSynthesisProgressActivity.runCommercialSynthesis(activity)
            "ENTERTAINMENT" -> activity.job = launch { AwaitSynthesisCoroutine(activity).run() }
            else -> SynthesisProgressCoroutine(activity).run(this)
        }
    }
}
