package app.tts

import com.solvenia.vv.data.remote.dto.SelectVoiceRequest
import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * Sends the chosen voice for the activity's task and returns the server response.
 */
internal class SelectVoiceCoroutine(
    private val activity: VoiceSelectionActivity,
    private val request: SelectVoiceRequest
) {
    /**
     * taskId must be set. A null value throws before any request is sent.
     */
    suspend fun run() =
        VoiceSelectionActivity.apiService(activity).selectVoiceOnly(activity.taskId!!, request)
}
