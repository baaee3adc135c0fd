package app.voice

import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import java.io.File

/**
 * Writes a transcript as plain text, laid out as the Word export is: the title, then one paragraph
 * per segment, the speaker's label ("人物N：") at each change of speaker when speakers are shown,
 * and the AI notice at the end when [addAiNotice].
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
        val out = StringBuilder(title.ifBlank { "录音转录" }).append("\n")
        subtitle?.let { out.append(it).append("\n") }
        var current: String? = null
        for (s in segments) {
            out.append("\n")
            if (showSpeakers && s.speakerId != current) {
                current = s.speakerId
                out.append(s.speakerName.ifBlank { "人物" + (s.speakerId.substringAfterLast('_').substringAfterLast('-').toIntOrNull() ?: 1) }).append("：")
            }
            out.append(s.text).append("\n")
        }
        if (addAiNotice) out.append("\n内容由Ai转录生成\n")
        File(outputPath).apply { parentFile?.mkdirs() }.writeText(out.toString())
        return true
    }
}
