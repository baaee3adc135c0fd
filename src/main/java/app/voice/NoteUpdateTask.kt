/*
 * Writes the held note entity back through the manager's noteDao, then logs its noteId; run
 * suspends, so it must be called from a coroutine.
 */
package app.voice

import android.util.Log
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity

/**
 * 更新本地语音笔记任务：将当前 LocalVoiceNote 实体写回数据库。
 */
private class NoteUpdateTask(
    private val manager: TranscriptionManager,
    private val note: LocalVoiceNoteEntity
) {
    suspend fun run(): Int {
        manager.noteDao.update(note)
        // The returned Int is the value Log.d produces, not a result from the database update.
        return Log.d(TAG, "更新本地语音笔记: noteId=${note.noteId}")
    }

    companion object {
        private const val TAG = "TranscriptionManager"
    }
}
