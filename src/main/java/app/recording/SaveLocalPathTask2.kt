/*
 * Stores a recording's local file path on its note row, matched by note id, and then logs the
 * save.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class SaveLocalPathTask2(
    private val activity: VoiceRecordLiveActivity,
    private val filePath: String,
    private val note: LocalVoiceNoteEntity
) {
    suspend fun run(): Int {
        QuickNoteDatabase.getDatabase(activity).noteDao().updateLocalSourceFilePath(filePath, note.noteId)
        // The returned Int is Log.d's own result, the number of bytes written to the log.
        return Log.d("VoiceRecordLiveActivity", "高风险后已保存本地录音文件路径到数据库: noteId=${note.noteId}, path=$filePath")
    }
}
