/*
 * Writes a new title and the current timestamp into three local tables for the activity's noteId:
 * local voice notes, notes and note list items. Each row is read, copied with the new values and
 * written back only if it exists, so a missing row in one table does not block the others. The
 * returned Int is the result of the final log call.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity

class UpdateNoteTitleTask(
    private val activity: RecordingDetailHostActivity,
    private val newTitle: String
) {
    suspend fun execute(): Int {
        val db = QuickNoteDatabase.getDatabase(activity)
        val timestamp = System.currentTimeMillis()

        // 更新本地语音笔记表
        val noteEntity = db.localVoiceNoteDao().getNoteByNoteId(activity.noteId)
        if (noteEntity != null) {
            // The voice note table keeps its time in lastUpdatedAt, while the other two tables use
            // updatedAt.
            val updatedEntity = noteEntity.copy(
                title = newTitle, lastUpdatedAt = timestamp
            )
            db.localVoiceNoteDao().update(updatedEntity)
        }

        // 同时更新本地笔记表
        val noteEntity2 = db.noteDao().getNoteById(activity.noteId)
        if (noteEntity2 != null) {
            val updatedEntity = noteEntity2.copy(
                title = newTitle, updatedAt = timestamp
            )
            db.noteDao().updateNote(updatedEntity)
        }

        // 同时更新NoteListItem表
        val noteListItem = db.noteListItemDao().getNoteById(activity.noteId)
        // Only this last table's outcome is logged, either as a debug message or as a warning.
        return if (noteListItem != null) {
            val updatedItem = noteListItem.copy(
                title = newTitle, updatedAt = timestamp
            )
            db.noteListItemDao().updateNote(updatedItem)
            Log.d(
                "RecordingDetailHost",
                "note_list_items表已更新: noteId=${activity.noteId}, newTitle=$newTitle"
            )
        } else {
            Log.w("RecordingDetailHost", "note_list_items表未找到笔记: noteId=${activity.noteId}")
        }
    }
}
