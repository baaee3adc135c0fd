/*
 * Writes in-memory transcription segments to a Word document at outputPath via WordExporter.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

/**
 * 生成Word文档
 */
class ExportWordDocument(
    private val title: String,
    private val outputPath: String,
    private val segments: List<TranscriptionSegment>,
    private val includeSpeakers: Boolean
) {
    suspend operator fun invoke(): Boolean {
        if (segments.isEmpty()) {
            Log.e("WordDocumentGenerator", "无转录数据（内存segments为空），无法生成Word")
            return false
        }
        // A blank title falls back to a default, and exceptions from the writer propagate rather
        // than returning false.
        WordExporter.writeDocument(title.ifBlank { "录音转录" }, segments, outputPath, includeSpeakers, true)
        return true
    }
}
