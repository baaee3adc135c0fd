package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity

/**
 * 根据笔记ID查询本地语音笔记。
 *
 * @property database 数据库实例
 * @property noteId 笔记ID
 * @return 本地语音笔记实体，如果不存在则为 null
 */
internal class LocalNoteByIdQuery(
    private val database: QuickNoteDatabase,
    private val noteId: String
) {
    /**
     * Returns null when no local voice note is stored for this note ID.
     */
    suspend fun run(): LocalVoiceNoteEntity? {
        return database.localVoiceNoteDao().getNoteByNoteId(noteId)
    }
}
