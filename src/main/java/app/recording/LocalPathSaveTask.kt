/*
 * Writes a recording's local file path onto its note row in the database, matched by the DTO's
 * note id, and logs either the update or the failure.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.remote.dto.RecordingFileTranscriptionDTO
import com.solvenia.vv.ui.voice.RecordingFileActivity

class LocalPathSaveTask(
    private val activity: RecordingFileActivity,
    private val path: String,
    private val dto: RecordingFileTranscriptionDTO
) {
    /**
     * The returned Int is what the last log call returns in whichever branch ran, not the update
     * count.
     */
    suspend fun run(): Int {
        return try {
            val db = QuickNoteDatabase.getDatabase(activity)
            // A null noteId throws here and is caught below, so nothing is written and only the
            // error is logged.
            val updateCount = db.noteDao().updateLocalSourceFilePath(path, dto.noteId!!)
            Log.d("RecordingFile", "已保存本地录音文件路径到数据库: noteId=${dto.noteId}, path=$path, updateCount=$updateCount")
        } catch (e: Exception) {
            Log.e("RecordingFile", "保存本地文件路径失败", e)
        }
    }
}
