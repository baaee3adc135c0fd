/*
 * Writes a recording's local file path into its note row and logs the outcome.
 */
package app.recording

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.voice.RecordingFileProgressActivity

class SaveLocalPathTask(
    private val activity: RecordingFileProgressActivity,
    private val path: String,
    private val noteId: String
) {

    // 结果为日志调用的返回值
    suspend fun execute(): Int {
        return try {
            val database = QuickNoteDatabase.Companion.getDatabase(activity)
            val noteDao = database.noteDao()

            // 更新local_source_file_path字段
            val updateCount = noteDao.updateLocalSourceFilePath(path, noteId)

            // An updateCount of 0 means no row matched noteId; it is logged the same way as a
            // successful update.
            Log.d("RecordingFileProgress", "已保存本地录音文件路径到数据库: noteId=$noteId, path=$path, updateCount=$updateCount")
        } catch (e: Exception) {
            // Every exception is caught here, so callers never see a failed save.
            Log.e("RecordingFileProgress", "保存本地文件路径失败", e)
        }
    }
}
