/*
 * Runs SoundInitializer on the IO dispatcher with the activity's entertainment TTS, the effect
 * name and the voice, and returns the resulting File. Any exception is logged and rethrown wrapped
 * in a RuntimeException.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 声音选择页：在 IO 线程合成娱乐音效
 */
internal class SoundEffectSynthesisLambda(
    private val activity: VoiceSelectionActivity,
    private val effectName: String,
    private val voiceId: String
) {
    suspend operator fun invoke(): File = try {
        withContext(Dispatchers.IO) {
            app.voice.SoundInitializer(activity.entertainmentTts!!, effectName, voiceId).invoke()
        }
    } catch (e: Exception) {
        android.util.Log.e("VoiceSelection", "合成娱乐音效失败", e)
        throw RuntimeException("合成娱乐音效失败: ${e.message}", e)
    }
}
