package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/** 在 IO 线程执行 SynthesizeAudioTask 并返回其结果 */
class SynthesisProgressTask(
    private val activity: TextToSpeechSynthesisProgressActivity,
    private val resultRef: Ref.ObjectRef<String>,
) {
    /**
     * Runs SynthesizeAudioTask on the IO dispatcher and returns its result unchanged, passing the
     * shared resultRef holder straight through to the task.
     */
    suspend operator fun invoke(): Any? =
        withContext(Dispatchers.IO) {
            SynthesizeAudioTask(activity, resultRef).run()
        }
}
