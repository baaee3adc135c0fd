/*
 * Records a finished export for a note in the local database. It builds a DownloadTaskEntity
 * marked COMPLETED at progress 100, stamped with the current time, and writes it through the DAO's
 * insertOrUpdate. The Long from that call is returned as is.
 */
package app.voice

import android.content.Context
import com.solvenia.vv.data.local.QuickNoteDatabase
import com.solvenia.vv.data.local.entity.DownloadTaskEntity

class DownloadTaskInsertion(
    private val context: Context,
    private val noteId: String,
    private val taskType: ExportType,
    private val filePath: String,
    private val fileUrl: String?
) {
    suspend fun insert(): Long {
        val database = QuickNoteDatabase.getDatabase(context)
        val currentTime = System.currentTimeMillis()
        // The id joins noteId and the lowercased type name, e.g. note "n1" with a type named PDF
        // gives "n1_pdf", so repeating an export for the same note and type produces the same id.
        val downloadTask = DownloadTaskEntity(
            id = "${noteId}_${taskType.name.lowercase()}",
            noteId = noteId,
            taskType = taskType.name.lowercase(),
            status = "COMPLETED",
            progress = 100,
            filePath = filePath,
            fileUrl = fileUrl,
            updatedAt = currentTime
        )

        return database.downloadTaskDao().insertOrUpdate(downloadTask)
    }
}
