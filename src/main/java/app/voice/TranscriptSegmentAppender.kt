package app.voice

import com.solvenia.vv.ui.voice.model.TranscriptionSegment
import kotlinx.coroutines.CoroutineScope

class TranscriptSegmentAppender(
    private val scope: CoroutineScope,
    private val self: TranscriptionManager,
    private val transSegments: List<TranscriptionSegment>
) {
    suspend fun append() {
        val noteId = self.getCurrentNoteId() ?: return
        val filtered = transSegments
        if (filtered.isEmpty()) return

        val note = self.noteDao.getNoteByNoteId(noteId) ?: return
        val oldSegments: List<TranscriptionSegment> = if (note.transcriptionJson.isNotEmpty() && note.transcriptionJson != "[]") {
            // JSON that cannot be parsed counts as no stored segments.
            try { self.gson.fromJson(note.transcriptionJson, Array<TranscriptionSegment>::class.java).toList() } catch (e: Exception) { emptyList() }
        } else emptyList()

        // Only segments after the last written index are appended.
        val lastIdx = note.lastWrittenIndex
        // With lastIdx 2 and five segments, indices 3 and 4 are appended. A lastIdx of size-1
        // appends nothing; a lastIdx of -1, or of size or more, appends the whole list.
        val toAppend = if (lastIdx >= 0 && lastIdx < filtered.size) {
            filtered.subList(lastIdx + 1, filtered.size)
        } else filtered
        if (toAppend.isEmpty()) return

        val mergedSegments = oldSegments + toAppend
        // This records the last index of the current list, not of the merged list.
        val newIndex = filtered.size - 1
        val updated = note.copy(
            transcriptionJson = self.gson.toJson(mergedSegments),
            segmentCount = mergedSegments.size,
            charCount = mergedSegments.sumOf { it.text.length },
            lastUpdatedAt = System.currentTimeMillis(),
            lastWrittenIndex = newIndex
        )
        self.noteDao.update(updated)
    }
}
