package app.voice

import android.util.Log

/**
 * 删除指定 noteId 的本地语音笔记，并记录删除数量。
 * @param noteId 笔记ID
 * @return Log.d 的返回值
 */
class DeleteLocalNoteTask(
    private val repository: TranscriptionManager,
    private val noteId: String
) {
    suspend operator fun invoke(): Int {
        val updatedCount = repository.noteDao.deleteByNoteId(noteId)
        // Callers receive Log.d's return value, and the deleted count is only logged.
        return Log.d("TranscriptionManager", "删除本地语音笔记: noteId=$noteId, deletedCount=$updatedCount")
    }
}
