package app.tts

/**
 * 可选音色条目
 */
data class VoiceItem(
    val voiceId: String,
    val displayName: String,
    val localName: String?,
    val language: String?,
    val locale: String,
    val gender: String?,
    val iconUrl: String?,
    val voiceType: String,
    val description: String?,
    val styles: String?
)
