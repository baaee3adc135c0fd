/*
 * Loads a note's transcription segments by parsing its stored JSON array with the manager's Gson.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

class LoadTranscriptionSegments(
    private val manager: TranscriptionManager,
    private val noteId: String
) {
    suspend operator fun invoke(): List<TranscriptionSegment> {
        return try {
            val note = manager.noteDao.getNoteByNoteId(noteId)
            // A missing note, empty JSON or the literal "[]" skips parsing and yields an empty
            // list.
            if (note?.transcriptionJson?.isNotEmpty() == true && note.transcriptionJson != "[]") {
                val segments = manager.gson.fromJson(note.transcriptionJson, Array<TranscriptionSegment>::class.java).toList()

                // 读取首个分段的说话人信息（结果未使用）
                val firstSegment = segments.firstOrNull()
                segments.size
                firstSegment?.speakerId
                firstSegment?.speakerName
                firstSegment?.speakerColor

                segments
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Lookup or parse errors are logged and swallowed, so a failure looks the same as an
            // empty transcript.
            Log.e("TranscriptionManager", "获取录音文件转录数据失败: noteId=$noteId", e)
            emptyList()
        }
    }
}
