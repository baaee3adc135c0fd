package app.voice

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase

class MarkDownloadTaskFailed(private val context: Context, private val noteId: String, private val type: ExportType, private val errorMessage: String) {
    /**
     * Same id format as DownloadTaskQuery; sets FAILED, the message and the current time.
     */
    suspend fun run(): Int = QuickNoteDatabase.getDatabase(context).downloadTaskDao().updateTaskFailed("${noteId}_${type.name.lowercase()}", "FAILED", errorMessage, System.currentTimeMillis())
}
