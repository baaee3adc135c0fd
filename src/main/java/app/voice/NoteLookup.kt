package app.voice

/**
 * 按noteId查询笔记
 */
class NoteLookup(
    private val noteStore: TranscriptionRepository2,
    private val noteId: String
) {
    suspend fun load(): NoteEntity? {
        return noteStore.noteDao.getNoteByNoteId(noteId)
    }
}
