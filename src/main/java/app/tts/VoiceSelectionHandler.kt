/*
 * Serves as a callback for voice items, where the mode fixed at construction picks the action.
 * Mode 0 selects and 1 previews a commercial voice, 2 selects an entertainment voice, and any
 * other value previews an entertainment voice.
 */
package app.tts

import com.solvenia.vv.ui.texttospeech.VoiceSelectionActivity

/**
 * 处理商业音色、娱乐音色的选择与试听
 */
class VoiceSelectionHandler(
    private val activity: VoiceSelectionActivity,
    private val mode: Int,
) : (VoiceItem) -> Unit {
    override fun invoke(voice: VoiceItem) {
        when (mode) {
            0 -> {
                // 商业音色：localName 为空时用 displayName
                VoiceSelectionActivity.selectVoice(activity, "COMMERCIAL", voice.voiceId, voice.localName ?: voice.displayName)
            }
            1 -> {
                // 商业音色试听
                activity.previewVoice("COMMERCIAL", voice.voiceId, voice.localName ?: voice.displayName)
            }
            2 -> {
                // 娱乐音色
                VoiceSelectionActivity.selectVoice(activity, "ENTERTAINMENT", voice.voiceId, voice.displayName)
            }
            else -> {
                // 娱乐音色试听
                activity.previewVoice("ENTERTAINMENT", voice.voiceId, null)
            }
        }
    }
}
