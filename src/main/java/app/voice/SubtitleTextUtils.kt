/*
 * Shared text helpers for subtitle cues: SRT timestamp formatting and removal of the speaker label
 * at the start of a cue text.
 */
package app.voice

import java.util.Locale

internal object SubtitleTextUtils {
    val speakerPattern = Regex("""^人物\d+[：:]\s*""")

    fun formatTimestamp(seconds: Double): String {
        // Fractional milliseconds are truncated and negative values clamp to zero; for example,
        // 3725.5 s gives 01:02:05,500.
        val totalMs = (seconds * 1000).toLong().coerceAtLeast(0)
        val hours = totalMs / 3600000
        val minutes = (totalMs % 3600000) / 60000
        val secs = (totalMs % 60000) / 1000
        val millis = totalMs % 1000
        return String.format(Locale.US, "%02d:%02d:%02d,%03d", hours, minutes, secs, millis)
    }

    fun stripSpeakerPrefix(text: String, speakerName: String?): String {
        // 先剥离“人物N：”形式的说话人前缀。
        var result = speakerPattern.replace(text, "")
        val name = speakerName?.trim().orEmpty()
        // Names starting with speaker_ or Guest- are never removed as a literal prefix. For other
        // names, only the first matching colon form is removed.
        if (name.isNotBlank() && !name.startsWith("speaker_") && !name.startsWith("Guest-")) {
            // 说话人名不是 speaker_/Guest- 形式的默认名时，兼容全角/半角冒号格式，剥离“名字：”前缀。
            if (result.startsWith(name + "：")) result = result.removePrefix(name + "：")
            else if (result.startsWith(name + ":")) result = result.removePrefix(name + ":")
        }
        return result.trim()
    }
}
