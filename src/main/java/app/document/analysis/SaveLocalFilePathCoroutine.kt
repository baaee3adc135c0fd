/*
 * Writes a document's local file path onto its note row in the database, logging success or
 * failure instead of throwing.
 */
package app.document.analysis

import android.util.Log
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.ui.document.DocumentAnalysisProgressActivity

/**
 * 保存本地文档文件路径到数据库
 */
internal fun DocumentAnalysisProgressActivity.saveLocalFilePath(
    localPath: String,
    noteId: String
): Int {
    // The Int returned is the result of whichever Log call ran last.
    return try {
        val db = QuickNoteDatabase.getDatabase(this)
        db.noteDao().updateLocalSourceFilePath(localPath, noteId)
        Log.d("DocumentAnalysisProgress", "已保存本地文档文件路径到数据库: noteId=$noteId, path=$localPath")
    } catch (e: Exception) {
        Log.e("DocumentAnalysisProgress", "保存本地文件路径失败", e)
    }
}
