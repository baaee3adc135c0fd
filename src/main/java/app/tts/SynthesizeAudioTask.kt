package app.tts

import android.util.Log
import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

class SynthesizeAudioTask(
    private val activity: TextToSpeechSynthesisProgressActivity,
    private val elementRef: Ref.ObjectRef<String>
) {
    /**
     * Needs entertainmentTts and text to be non-null; any failure other than cancellation is
     * rethrown wrapped in a RuntimeException.
     */
    suspend fun run(): File? {
        try {
            return activity.entertainmentTts!!.synthesize(activity.text!!, elementRef.element)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("TTS_SynthesisProgress", "合成娱乐音效失败", e)
            throw RuntimeException("合成娱乐音效失败: ${e.message}", e)
        }
    }
}
