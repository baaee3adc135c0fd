package app.voice

/**
 * 清空笔记中的转录数据
 * 将 LocalVoiceNoteEntity 的 transcript 字段替换为空结果 "[]"，更新修改时间并重置相关状态字段。
 */
class ClearNoteTranscriptTask(
    private val repository: TranscriptionManager,
    private val noteId: String
) {
    suspend operator fun invoke() {
        // A missing note is a silent no-op, so nothing is written.
        val note = repository.noteDao.getNoteByNoteId(noteId) ?: return
        // The transcript becomes the empty list "[]", and segmentCount, charCount and
        // lastWrittenIndex reset to 0, 0 and -1.
        val updated = note.copy(
            transcriptionJson = "[]",
            lastUpdatedAt = System.currentTimeMillis(),
            segmentCount = 0,
            charCount = 0,
            lastWrittenIndex = -1
        )
        repository.noteDao.update(updated)
    }
}
