/*
 * Renames a note on the server first. Only after the server confirms does it copy the new title
 * into the local note row and the voice-note row on the IO dispatcher. It then shows the title,
 * raises a refresh flag in shared preferences and toasts the outcome. A failed response leaves
 * local data untouched.
 */
package app.recording

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingDetailHostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 执行 Save Recording Title 的独立逻辑。
 */
suspend fun RecordingDetailHostActivity.saveRecordingTitle(content: String) {
    try {
        val response = withContext(Dispatchers.IO) {
            quickNoteApi.updateNoteTitle(noteId, mapOf("title" to content))
        }

        if (response.isSuccessful && response.body()?.isSuccess() == true) {
            withContext(Dispatchers.IO) {
                val entity = QuickNoteDatabase.getDatabase(this@saveRecordingTitle).noteDao()
                    .getNoteById(noteId)
                // A missing note row is only logged, and the voice row is still updated after it.
                entity?.let {
                    val oldTitle = it.title
                    QuickNoteDatabase.getDatabase(this@saveRecordingTitle).noteDao().insertNote(it.copy(title = content))
                    Log.d(
                        "RecordingDetailHost",
                        "本地数据库名称已更新: noteId=$noteId, oldTitle=$oldTitle, newTitle=$content"
                    )
                } ?: run {
                    Log.w("RecordingDetailHost", "未找到本地笔记实体: noteId=$noteId")
                }
                // The recording's own row (recorded here, or its transcript read) is the title the detail shows first
                val voiceDao = QuickNoteDatabase.getDatabase(this@saveRecordingTitle).localVoiceNoteDao()
                voiceDao.getNoteByNoteId(noteId)?.let { voiceDao.update(it.copy(title = content)) }
            }

            binding.tvMeetingName.setText(content)

            // The flag is set only after a successful save, signalling that stored titles changed.
            val prefs = getSharedPreferences("refresh_flags", Context.MODE_PRIVATE)
            prefs.edit().putBoolean("needs_refresh", true).apply()

            Toast.makeText(this@saveRecordingTitle, "已保存", Toast.LENGTH_SHORT).show()
        } else {
            response.errorBody()?.string()
            Toast.makeText(this@saveRecordingTitle, "保存失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Errors from the request or from the database writes land here, and the log keeps noteId
        // and the attempted title.
        Log.e(
            "RecordingDetailHost",
            "保存语音笔记名称异常: noteId=$noteId, newTitle=$content",
            e
        )
        Toast.makeText(this@saveRecordingTitle, "保存异常", Toast.LENGTH_SHORT).show()
    }
}
