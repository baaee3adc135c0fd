/*
 * Appends transcription segments that are not yet stored to the current note's saved JSON list,
 * then stamps the note with the finish time. It gets currentNoteId, noteDao and gson from the
 * TranscriptionManager and uses the note's lastWrittenIndex to find which entries of segments are
 * new. It returns false with null when there is no current note or stored row, otherwise true with
 * the updated entity.
 */
package app.voice

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

class NoteTranscriptUpdater(
    private val repository: TranscriptionManager,
    private val segments: List<TranscriptionSegment>?
) {
    fun update(): Pair<Boolean, LocalVoiceNoteEntity?> {
        val noteId = repository.currentNoteId ?: return false to null
        var note = repository.noteDao.getNoteByNoteId(noteId) ?: return false to null

        if (!segments.isNullOrEmpty()) {
            // If the stored JSON fails to parse, it is treated as empty, so the rewritten list
            // holds only the new segments.
            val existingSegments = if (note.transcriptionJson.isNotEmpty() && note.transcriptionJson != "[]") {
                try {
                    repository.gson.fromJson(note.transcriptionJson, Array<TranscriptionSegment>::class.java).toList()
                } catch (e: Exception) {
                    emptyList()
                }
            } else {
                emptyList<TranscriptionSegment>()
            }

            val lastWritten = note.lastWrittenIndex
            // For example, lastWrittenIndex 2 with 5 segments appends entries 3 and 4;
            // lastWrittenIndex 4 appends nothing; -1, or an index past the end, appends the whole
            // list.
            val newSegments = if (lastWritten >= 0 && lastWritten < segments.size - 1) {
                segments.subList(lastWritten + 1, segments.size)
            } else if (lastWritten == segments.size - 1) {
                // 所有片段都已写入
                emptyList()
            } else {
                segments
            }

            if (newSegments.isNotEmpty()) {
                val allSegments = existingSegments + newSegments
                // lastWrittenIndex becomes the last index of the list that was passed in, so a
                // later call with a longer list appends only its tail; charCount adds up the text
                // lengths of all stored segments.
                note = note.copy(
                    transcriptionJson = repository.gson.toJson(allSegments),
                    lastUpdatedAt = System.currentTimeMillis(),
                    segmentCount = allSegments.size,
                    charCount = allSegments.sumOf { it.text.length },
                    lastWrittenIndex = segments.size - 1
                )
                repository.noteDao.update(note)
                newSegments.size
                allSegments.size
            }
        }

        // Runs even when nothing was appended, so updatedAt always becomes the finish
        // time.
        val finishedAt = System.currentTimeMillis()
        val finishedNote = note.copy(
            lastUpdatedAt = finishedAt,
            startTime = note.startTime
        )

        // When segments were appended, the note is updated twice, here and above.
        repository.noteDao.update(finishedNote)
        finishedNote.startTime
        return true to finishedNote
    }
}
