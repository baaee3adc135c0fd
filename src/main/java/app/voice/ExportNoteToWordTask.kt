/*
 * Exports one voice note to a Word file in three steps. It loads the note from the database, then
 * loads its transcript segments through TranscriptionManager. Finally it passes both to
 * WordExporter, together with the channel's AIGC-label setting and the note's speaker-display
 * flag.
 */
package app.voice

import android.content.Context
import android.util.Log

import com.solvenia.vv.data.local.QuickNoteDatabase

/**
 * 将语音笔记导出到 Word 文档
 * 完整流程：从数据库读取笔记 → 获取转录段落 → 调用 WordDocumentGenerator 生成文档
 * @param noteId 笔记ID
 * @param outputPath 输出文件路径
 * @return 是否导出成功
 */
class ExportNoteToWordTask(
    private val context: Context,
    private val noteId: String,
    private val outputPath: String
) {
    suspend operator fun invoke(): Boolean {
        // 1. 获取笔记信息
        val note = QuickNoteDatabase.getDatabase(context).noteDao().getNoteById(noteId)
        // A missing note or an empty segment list returns false before anything is written.
        if (note == null) {
            Log.e("WordDocumentGenerator", "笔记不存在: noteId=$noteId")
            return false
        }

        // 2. 获取转录段落
        val transcriptDao = TranscriptionManager.getInstance(context)
        val segments = transcriptDao.findNoteById(noteId)
        if (segments.isEmpty()) {
            Log.e("WordDocumentGenerator", "无转录数据: noteId=$noteId")
            return false
        }

        // 3. 生成 Word 文档
        val isAigcLabelEnabled = LimitsConfigManager.getInstance(context).isAigcLabelEnabledForChannel()
        val speakerDisplayEnabled = note.speakerDisplayEnabled
        // Exceptions from writeDocument are not caught here and reach the caller, so true only
        // means that the call returned. A null title becomes 录音转录.
        WordExporter.writeDocument(
            title = note.title ?: "录音转录",
            segments = segments,
            outputPath = outputPath,
            addAiNotice = isAigcLabelEnabled,
            includeSpeakers = speakerDisplayEnabled
        )

        return true
    }
}
