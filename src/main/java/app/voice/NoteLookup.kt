/*
 * Fetches one local note entity by its string id through the transcription manager's note DAO.
 */
package app.voice

/**
 * 按noteId查询笔记
 */
class NoteLookup(
    private val noteStore: TranscriptionManager,
    private val noteId: String
) {
    suspend fun load(): com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity? {
        return noteStore.noteDao.getNoteByNoteId(noteId)
    }
}
