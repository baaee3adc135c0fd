/*
 * Builds the request from the voice fields and settings and runs SelectVoiceCoroutine on the IO
 * dispatcher. Once back on the calling context, it either applies the selection or shows an error
 * through VoiceSelectionActivity's static helpers. Results and errors are dropped once the
 * activity is finishing, destroyed or closed.
 */
package app.tts

import android.util.Log
import com.solvenia.vv.data.remote.dto.SelectVoiceRequest
import com.solvenia.vv.data.remote.dto.SsmlConfigDTO
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Sends the chosen voice (type, id, name) and optional SSML settings to the server. The outcome is
 * then applied to or reported on the activity.
 */
class SelectVoiceTask(
    private val settings: app.tts.SsmlConfig?,
    private val voiceId: String,
    private val voiceType: String,
    private val voiceName: String,
    private val activity: VoiceSelectionActivity
) {
    suspend operator fun invoke() {
        try {
            val request = SelectVoiceRequest(
                voiceType = voiceType,
                voiceId = voiceId,
                voiceName = voiceName,
                ssmlConfig = settings?.let {
                    // Null settings leave ssmlConfig null; otherwise each field is copied one to
                    // one into the DTO.
                    SsmlConfigDTO(
                        rate = it.rate,
                        pitch = it.pitch,
                        volume = it.volume,
                        style = it.style,
                        role = it.role,
                        styleDegree = it.styleDegree,
                        pause = it.pause
                    )
                }
            )
            val response = withContext(Dispatchers.IO) { SelectVoiceCoroutine(activity, request).run() }

            // This check runs after the suspend point because the activity may have closed while
            // the request was running.
            if (activity.isFinishing || activity.isDestroyed || activity.closed) return

            if (response.isSuccessful && response.body()?.isSuccess() == true) {
                VoiceSelectionActivity.applySelection(activity, voiceId, voiceType, voiceName)
            } else {
                // The server's message is preferred, and a missing body or message falls back to
                // the default text.
                val msg = response.body()?.message ?: "选择音效失败"
                Log.e("VoiceSelection", "选择音效失败: $msg")
                VoiceSelectionActivity.showError(activity, msg)
            }
        } catch (e: Exception) {
            // Cancellation ends the task quietly, without logging or showing an error.
            if (e is CancellationException) return
            if (activity.isFinishing || activity.isDestroyed || activity.closed) return
            Log.e("VoiceSelection", "选择音效异常", e)
            VoiceSelectionActivity.showError(activity, "选择音效失败: ${e.message}")
        }
    }
}
