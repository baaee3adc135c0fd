/*
 * Marks one download task completed with its result URL, eoid and current time, keyed by note id,
 * an underscore and the lowercased export type name.
 */
package app.voice

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase

class DownloadTaskCompleter(private val context: Context, private val noteId: String, private val type: ExportType, private val resultUrl: String, private val eoid: String) {
    suspend fun complete(): Int = QuickNoteDatabase.getDatabase(context).downloadTaskDao().updateTaskCompleted("${noteId}_${type.name.lowercase()}", "COMPLETED", resultUrl, eoid, System.currentTimeMillis())
}
