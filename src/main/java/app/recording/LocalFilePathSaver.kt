/*
 * Writes filePath as the local source file path of the note whose id is entity.noteId, using the
 * note DAO from the activity's database, and then logs the note id and path.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

/** Stores the local recording file path of a note in the database. */
class LocalFilePathSaver(
    private val activity: VoiceRecordLiveActivity,
    private val filePath: String,
    private val entity: LocalVoiceNoteEntity
) {
    suspend fun run(): Int {
        return QuickNoteDatabase.getDatabase(activity)
            .noteDao()
            .updateLocalSourceFilePath(filePath, entity.noteId)
            .let {
                // The log entry is written only after the update call has returned.
                Log.d(
                    "VoiceRecordLiveActivity",
                    "已保存本地录音文件路径到数据库: noteId=${entity.noteId}, path=$filePath"
                )
            }
    }
}
