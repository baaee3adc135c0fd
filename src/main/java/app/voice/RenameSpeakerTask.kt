/*
 * Renames a speaker across a note's whole transcript, starting from one segment id. run() loads
 * the note, parses its transcription JSON into segments, takes the speakerId of the chosen
 * segment, and gives every segment with that speakerId the new name before saving the
 * re-serialised JSON. A missing note, an empty or "[]" transcript, unparsable JSON or an unknown
 * segment id all return without saving or logging; other exceptions are logged.
 */
package app.voice

import android.util.Log

import com.solvenia.vv.ui.voice.model.TranscriptionSegment

/**
 * 重命名说话人的后台任务
 */
class RenameSpeakerTask(
    private val manager: TranscriptionManager,
    private val noteId: String,
    private val segmentId: Long,
    private val speakerName: String
) {
    fun run() {
        try {
            val note = manager.noteDao.getNoteByNoteId(noteId) ?: return

            // An empty string or an empty JSON array means there are no segments to rename.
            if (note.transcriptionJson.isNotEmpty() && note.transcriptionJson != "[]") {
                val segments = try {
                    manager.gson.fromJson(note.transcriptionJson, Array<TranscriptionSegment>::class.java)
                        .toMutableList()
                } catch (e: Exception) {
                    return
                }

                // The segment id only selects the speaker; the rename applies to that speaker's
                // segments, not just this one.
                val segment = segments.find { it.id == segmentId } ?: return
                val speakerId = segment.speakerId

                // 同一说话人的所有片段都改为新名字
                var updated = false
                // For example, with speakers A, B, A in order, renaming via the third segment
                // updates the first and third and leaves B untouched.
                segments.forEachIndexed { index, seg ->
                    if (seg.speakerId == speakerId) {
                        segments[index] = seg.copy(speakerName = speakerName)
                        updated = true
                    }
                }

                if (updated) {
                    val newJson = manager.gson.toJson(segments)
                    // The character count is the sum of all segment text lengths and is recomputed
                    // on every save.
                    val charCount = segments.sumOf { it.text.length }
                    manager.noteDao.update(
                        note.copy(transcriptionJson = newJson, lastUpdatedAt = System.currentTimeMillis(), charCount = charCount)
                    )
                }
            }
        } catch (e: Exception) {
            Log.e("TranscriptionManager", "更新录音文件说话人姓名失败: noteId=$noteId", e)
        }
    }
}
