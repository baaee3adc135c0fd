package app.voice

import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import java.io.File

/**
 * Writes a transcript as plain text, laid out as the Word export (WordExporter.writeDocument) is:
 * the title and a blank line, one line per segment with its speaker's label ("人物N：") when at least
 * two speakers are shown, a blank line at each change of speaker, and the AI notice when [addAiNotice].
 */
class TranscriptTextExporter(
    private val title: String,
    private val outputPath: String,
    private val segments: List<TranscriptionSegment>,
    private val subtitle: String?,
    private val includeSpeakers: Boolean,
    private val addAiNotice: Boolean
) {
    operator fun invoke(): Boolean {
        if (segments.isEmpty()) return false
        val showSpeakers = includeSpeakers && segments.map { it.speakerId }.filter { it.isNotBlank() }.distinct().size >= 2
        val out = StringBuilder(title).append("\n\n")
        subtitle?.let { out.append(it).append("\n") }
        var current: String? = null
        for (s in segments) {
            // A blank line between speakers, as the Word export's empty paragraph
            if (includeSpeakers && s.speakerId != current) {
                if (current != null) out.append("\n")
                current = s.speakerId
            }
            if (showSpeakers) out.append(s.speakerName.ifBlank { "人物" + (s.speakerId.substringAfterLast('_').substringAfterLast('-').toIntOrNull() ?: 1) }).append("：")
            out.append(s.text).append("\n")
        }
        if (addAiNotice) out.append("\n文字转录提取服务由Ai生成。\n")
        File(outputPath).apply { parentFile?.mkdirs() }.writeText(out.toString())
        return true
    }
}
