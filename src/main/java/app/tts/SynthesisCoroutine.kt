package app.tts

import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import app.voice.DialogHelper
import app.voice.DocumentOperationType
import com.solvenia.vv.ui.texttospeech.TextToSpeechResultActivity

class SynthesisCoroutine(private val activity: TextToSpeechResultActivity, private val useSsml: Boolean, private val text: String, private val voiceOptions: DocumentOperationType, private val noteId: Long?) {
    suspend fun run() {
        val apiService = activity.apiService
        val limit = activity.limit
        // A non-positive activity limit is passed as null, never as zero or a negative number.
        DialogHelper.syncNote(
            apiService, useSsml, text, voiceOptions,
            TextToSpeechResultActivity::class.java,
            activity, {
                // The download: its progress dialog only if it takes over 2 s.
                val incomplete = Ref.BooleanRef()
                val dialogRunnable = LoadingDialogRunnable(incomplete, activity)
                activity.handler.postDelayed(dialogRunnable, 2000L)
                activity.lifecycleScope.launch { DownloadAudioTask(activity, dialogRunnable, incomplete)() }
            }, true,
            noteId, if (limit > 0) limit else null
        )
    }
}
