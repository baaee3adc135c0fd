/*
 * Merges a page of fetched transcription segments into the stored note's JSON and writes the note
 * back. Existing segments are decoded and new ones overlay them by id. The union is sorted,
 * re-encoded, and saved in one DAO update along with the counts, page marker and completion flag.
 * Empty input or a missing note writes nothing; any exception is logged and swallowed.
 */
package app.voice

import app.document.analysis.TodoSectionComparator
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

/**
 * 保存转录数据到数据库
 */
class TranscriptionSaver(
    private val segments: List<TranscriptionSegment>,
    private val repository: TranscriptionManager,
    private val noteId: String,
    private val expectedCount: Int,
    private val complete: Boolean?,
    private val lastPage: Int
) {
    fun save() {
        try {
            if (segments.isNotEmpty()) {
                val note = repository.noteDao.getNoteByNoteId(noteId)
                if (note != null) {
                    // 获取已有的转录数据
                    val existingSegments = if (note.transcriptionJson.isNotEmpty() && note.transcriptionJson != "[]") {
                        try {
                            // Unparseable stored JSON is treated as having no prior segments, so
                            // the merge then keeps only the new ones.
                            repository.gson.fromJson(note.transcriptionJson, Array<TranscriptionSegment>::class.java)?.toList() ?: emptyList()
                        } catch (e: Exception) {
                            emptyList()
                        }
                    } else {
                        emptyList()
                    }
                    
                    // 合并新转录数据，已有片段保留说话人和文本
                    val existingSegmentsMap = existingSegments.associateBy { it.id }.toMutableMap()
                    segments.forEach { newSegment ->
                        val existingSegment = existingSegmentsMap[newSegment.id]
                        if (existingSegment != null) {
                            // For an id already stored, the new segment's other fields win, but
                            // the stored speakerName and text are kept.
                            existingSegmentsMap[newSegment.id] = newSegment.copy(
                                speakerName = existingSegment.speakerName,
                                text = existingSegment.text
                            )
                        } else {
                            existingSegmentsMap[newSegment.id] = newSegment
                        }
                    }
                    
                    val mergedSegments = existingSegmentsMap.values.sortedWith(TodoSectionComparator(10))
                    val updatedJson = repository.gson.toJson(mergedSegments)
                    val updatedTotalTextLength = mergedSegments.sumOf { it.text.length }
                    // An explicit complete flag wins. Otherwise a short page, such as 7 segments
                    // when 10 were expected, or a note already marked complete sets the flag to
                    // true.
                    val isComplete = complete ?: (segments.size < expectedCount || note.isTranscriptionComplete)
                    
                    // 更新记录
                    val updated = note.copy(
                        transcriptionJson = updatedJson,
                        lastUpdatedAt = System.currentTimeMillis(),
                        segmentCount = mergedSegments.size,
                        charCount = updatedTotalTextLength,
                        lastFetchedPage = if (lastPage >= 0) lastPage else note.lastFetchedPage,
                        isTranscriptionComplete = isComplete
                    )
                    repository.noteDao.update(updated)
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("TranscriptionManager", "保存录音文件转录数据失败: noteId=$noteId", e)
        }
    }
}
