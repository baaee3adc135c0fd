/*
 * Stores a local recording file path on the note row for the given entity and logs it as kept
 * after an upload failure.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class SaveLocalPathAction(
    private val activity: VoiceRecordLiveActivity,
    private val filePath: String,
    private val entity: LocalVoiceNoteEntity
) {

    /**
     * 保存本地录音文件路径
     */
    suspend fun save() {
        val db = QuickNoteDatabase.getDatabase(activity)
        val applicationMeta = db.noteDao()

        // Only entity.noteId is used to pick the row; no other field of entity is written.
        applicationMeta.updateLocalSourceFilePath(
            filePath,
            entity.noteId
        )
        Log.d("VoiceRecordLiveActivity", "上传失败但已保存本地录音文件路径: noteId=${entity.noteId}, path=$filePath")
    }
}
