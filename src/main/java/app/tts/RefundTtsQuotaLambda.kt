/*
 * This suspending call asks the API service to refund TTS quota for the activity's current note,
 * passing the given reason.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.TextToSpeechSynthesisProgressActivity

/**
 * 语音合成进度页：退还 TTS 额度
 */
internal class RefundTtsQuotaLambda(
    private val activity: TextToSpeechSynthesisProgressActivity,
    private val reason: String
) {
    suspend operator fun invoke(): Any? = activity.apiService.refundTextToSpeechQuota(activity.noteId!!, reason)
}
