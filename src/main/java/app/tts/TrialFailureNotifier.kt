/*
 * Handles a failed voice preview by first clearing the adapter's previewing voice, then showing a
 * short toast with the exception message.
 */
package app.tts

/**
 * 显示试听失败提示
 */
class TrialFailureNotifier(
    private val activity: com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity,
    private val error: Exception
) {
    fun run() {
        activity.entertainmentAdapter.updatePreviewingVoice(null)
        android.widget.Toast.makeText(activity, "试听失败: " + error.message, android.widget.Toast.LENGTH_SHORT).show()
    }
}
