/*
 * Renames a note in both the note table and the local voice note table and stamps the update
 * times. It then rereads the voice note to log any mismatch, and all errors are logged, not
 * thrown.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileResultActivity

internal suspend fun RecordingFileResultActivity.updateVoiceNoteJob(
    noteId: String,
    title: String,
) {
    try {
        val database = QuickNoteDatabase.getDatabase(this@updateVoiceNoteJob)

        val noteEntity = database.noteDao().getNoteById(noteId)
        // A missing note row is skipped silently, and the voice note update below still runs.
        noteEntity?.let {
            database.noteDao().updateNote(it.copy(title = title, updatedAt = System.currentTimeMillis()))
        }

        val localVoiceNote = transcriptionManager.getNoteRecord(noteId)
        localVoiceNote?.let {
            val updatedNote = it.copy(
                title = title,
                lastUpdatedAt = System.currentTimeMillis(),
            )
            database.localVoiceNoteDao().update(updatedNote)

            // Reads the record back by note id to confirm the title was written. A mismatch is
            // only logged, never retried.
            val verifyNote = database.localVoiceNoteDao().getNoteByNoteId(noteId)
            if (verifyNote != null && verifyNote.title != title) {
                Log.e("RecordingFileResult", "[结果页面] 警告：更新后验证失败，title 不匹配！期望=$title, 实际=${verifyNote.title}")
            }

            if (verifyNote == null) Log.e("RecordingFileResult", "[结果页面] 警告：更新后验证失败，未找到记录！noteId=$noteId")
        } ?: Log.w("RecordingFileResult", "[结果页面] 未找到 LocalVoiceNoteEntity: noteId=$noteId")
    } catch (e: Exception) {
        Log.e("RecordingFileResult", "[结果页面] 更新本地数据库失败", e)
    }
}
