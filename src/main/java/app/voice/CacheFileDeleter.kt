/*
 * Removes a note's cached export: first the download-task row whose id is the note id plus the
 * lowercased export type name, then the local file at the path DialogHelper builds for the same
 * note and type.
 */
package app.voice

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase

class CacheFileDeleter(private val context: Context, private val noteId: String, private val taskType: ExportType) {

    fun delete() {
        // 1. 先删除数据库记录
        val db = QuickNoteDatabase.getDatabase(context)
        val taskId = "${noteId}_${taskType.name.lowercase()}"
        db.downloadTaskDao().deleteTask(taskId)

        // 2. 再删除本地缓存文件
        val cachePath = DialogHelper.getExportFilePath(context, noteId, taskType)
        try {
            val cacheFile = java.io.File(cachePath)
            if (cacheFile.exists()) {
                // A false return from delete is ignored; only thrown exceptions are logged, and
                // the database row is already gone by then.
                cacheFile.delete()
            }
        } catch (e: Exception) {
            android.util.Log.w("DownloadManager", "删除本地缓存文件失败（不影响其他功能）: path=$cachePath, error=${e.message}")
        }
    }
}
