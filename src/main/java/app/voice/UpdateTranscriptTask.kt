/*
 * Replaces the text of one transcript segment and saves the note. run() loads the note, parses its
 * transcription JSON into segments, replaces the text of the first segment with the given id, and
 * writes back the JSON with a new timestamp and recomputed character count. A missing note, an
 * empty or "[]" transcript, unparsable JSON or an unknown id end without saving; other exceptions
 * are only logged.
 */
package app.voice

import android.util.Log

import com.solvenia.vv.ui.voice.model.TranscriptionSegment

/**
 * 更新单个转录片段的文本并保存
 */
class UpdateTranscriptTask(
    private val manager: TranscriptionManager,
    private val noteId: String,
    private val newText: String,
    private val segmentId: Long
) {
    fun run() {
        try {
            val note = manager.noteDao.getNoteByNoteId(noteId) ?: return

            if (note.transcriptionJson.isNotEmpty() && note.transcriptionJson != "[]") {
                val segments = try {
                    manager.gson.fromJson(note.transcriptionJson, Array<TranscriptionSegment>::class.java)
                        .toMutableList()
                } catch (e: Exception) {
                    return
                }

                // Only the first segment with this id is changed; indexOfFirst gives -1 when none
                // matches, and then nothing is saved.
                val segmentIndex = segments.indexOfFirst { it.id == segmentId }
                if (segmentIndex >= 0) {
                    val oldSegment = segments[segmentIndex]
                    // copy keeps the segment's id, speaker and every other field; only the text
                    // changes.
                    segments[segmentIndex] = oldSegment.copy(text = newText)

                    val newJson = manager.gson.toJson(segments)
                    // The count is taken over all segments after the edit, so texts "ab" and "cde"
                    // give 5.
                    val charCount = segments.sumOf { it.text.length }
                    manager.noteDao.update(
                        note.copy(transcriptionJson = newJson, lastUpdatedAt = System.currentTimeMillis(), charCount = charCount)
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("TranscriptionManager", "更新录音文件转录文本失败: noteId=$noteId", e)
        }
    }
}
