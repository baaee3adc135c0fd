/*
 * Replaces the text of one transcription segment in a stored voice note. It loads the note through
 * the editor's DAO and parses its JSON segment array with the editor's Gson. It then rewrites
 * every segment whose id matches and saves the JSON with a recomputed character count and
 * timestamp. A missing note id or note, empty or unparsable JSON, or an unmatched id returns
 * without writing.
 */
package app.voice

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.model.TranscriptionSegment

class SegmentTextUpdater(private val editor: TranscriptionManager, private val segmentId: Long, private val newText: String) {

    fun update() {
        val noteIdWithoutPrefix = editor.getCurrentNoteId() ?: return

        val noteEntity: LocalVoiceNoteEntity = editor.noteDao.getNoteByNoteId(noteIdWithoutPrefix) ?: return

        if (noteEntity.transcriptionJson.isEmpty() || noteEntity.transcriptionJson == "[]") {
            return
        }

        val transcriptionList: MutableList<TranscriptionSegment>
        try {
            transcriptionList = editor.gson.fromJson(noteEntity.transcriptionJson, Array<TranscriptionSegment>::class.java).toMutableList()
        } catch (e: Exception) {
            return
        }

        var found = false
        transcriptionList.forEachIndexed { index, segment ->
            if (segment.id == segmentId) {
                transcriptionList[index] = segment.copy(text = newText)
                found = true
            }
        }

        if (!found) {
            return
        }

        val updatedJson = editor.gson.toJson(transcriptionList)
        // charCount is the sum of all segment text lengths, so texts "ab" and "cde" give 5.
        val totalCharCount = transcriptionList.sumOf { it.text.length }

        val updatedNote = noteEntity.copy(
            transcriptionJson = updatedJson,
            charCount = totalCharCount,
            lastUpdatedAt = System.currentTimeMillis()
        )
        editor.noteDao.update(updatedNote)
    }
}
