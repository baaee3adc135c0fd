/*
 * Renames a note in the local database by reading it by id and writing back a copy that carries
 * the new title and a fresh updatedAt.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

/**
 * @Type LocalNoteTitleUpdater
 * @Desc 更新本地数据库中笔记的标题。
 */
class LocalNoteTitleUpdater(
    private val activity: RecordingFileResultActivity,
    private val noteId: String,
    private val newTitle: String
) : (suspend () -> Int) {
    override suspend fun invoke(): Int {
        return try {
            val database = QuickNoteDatabase.getDatabase(activity)

            // 更新 Note 表
            val existingNote = database.noteDao().getNoteById(noteId)
            // A missing note is only logged as a warning, and no row is created for it.
            if (existingNote != null) {
                val updatedNote = existingNote.copy(
                    title = newTitle,
                    updatedAt = System.currentTimeMillis()
                )
                database.noteDao().updateNote(updatedNote)
                Log.d("RecordingFileResult", "[结果页面] 本地数据库已更新: noteId=$noteId, newTitle=$newTitle")
            } else {
                Log.w("RecordingFileResult", "[结果页面] 本地数据库未找到笔记: noteId=$noteId")
            }
        } catch (e: Exception) {
            // Database exceptions are logged here and not rethrown, so a failed rename does not
            // reach the caller.
            Log.e("RecordingFileResult", "[结果页面] 更新本地数据库失败", e)
        }
    }

}
