package app.recording

import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.NoteEntity
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * 根据笔记ID查询笔记。
 *
 * @param activity RecordingFileResultActivity 实例
 * @param noteId 笔记ID
 * @return 笔记实体，如果不存在则为 null
 */
internal class ResultNoteByIdQuery(
    private val activity: RecordingFileResultActivity,
    private val noteId: String
) {
    /**
     * Returns null when no note has this ID; the caller decides how to treat a missing note.
     */
    suspend fun run(): NoteEntity? {
        val database = QuickNoteDatabase.getDatabase(activity)
        return database.noteDao().getNoteById(noteId)
    }
}
