/*
 * Returns the stored note's segment count, or zero when no note matches noteId.
 */
package app.voice

class CountTranscriptionSegments(
    private val manager: TranscriptionManager,
    private val noteId: String
) {
    suspend operator fun invoke(): Int {
        val note = manager.noteDao.getNoteByNoteId(noteId)
        return note?.segmentCount ?: 0
    }
}
