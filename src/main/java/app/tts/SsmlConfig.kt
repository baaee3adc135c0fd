/*
 * Immutable value holding rate, pitch, volume, style, role, style degree and pause settings.
 */
package app.tts

data class SsmlConfig(
    val rate: Float,
    val pitch: Float,
    val volume: Float,
    val style: String?,
    val role: String?,
    val styleDegree: Float,
    val pause: String?
)
