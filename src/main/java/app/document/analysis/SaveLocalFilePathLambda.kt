/*
 * Stores a local source file path on one note row through the note DAO and logs the outcome; the
 * Int returned is the value of the Log.d or Log.e call, not a result from the update.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity
import kotlinx.coroutines.CoroutineScope

class SaveLocalFilePathLambda(
    private val activity: DocumentAnalysisProgressActivity,
    private val filePath: String,
    private val noteId: String
): suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
         return try {
            val database = QuickNoteDatabase.getDatabase(activity)
            database.noteDao().updateLocalSourceFilePath(filePath, noteId)
             Log.d("DocumentAnalysisProgress", "已保存本地文档文件路径到数据库: noteId=$noteId, path=$filePath")
        } catch (e: Exception) {
             Log.e("DocumentAnalysisProgress", "保存本地文件路径失败", e)
        }
    }
}
