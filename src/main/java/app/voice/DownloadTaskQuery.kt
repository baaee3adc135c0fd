/*
 * Loads one download task by the same key the completer writes: note id, underscore, lowercased
 * export type name.
 */
package app.voice

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase

class DownloadTaskQuery(private val context: Context, private val noteId: String, private val type: ExportType) {
    suspend fun query() = QuickNoteDatabase.getDatabase(context).downloadTaskDao().getTaskById("${noteId}_${type.name.lowercase()}")
}
