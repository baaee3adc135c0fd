/*
 * Fetches the note for the manager's currentNoteId, or null when unset.
 */
package app.voice

class NoteByIdLambda(private val transcriptionManager: TranscriptionManager) {
    fun run(): Any? {
        val noteId = transcriptionManager.currentNoteId ?: return null
        return transcriptionManager.noteDao.getNoteByNoteId(noteId)
    }
}
