/*
 * This suspending call fetches one voice's preview from the API service, always with the
 * "ENTERTAINMENT" category.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 声音选择页：获取音色的娱乐类预览
 */
internal class VoicePreviewLambda(
    private val activity: VoiceSelectionActivity,
    private val voiceId: String
) {
    suspend operator fun invoke() = activity.apiService.getVoicePreview(voiceId, "ENTERTAINMENT")
}
