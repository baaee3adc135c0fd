/*
 * Writes status for noteId through noteDao.updateSyncStatus, logs the change, and returns the
 * result of Log.d, which is the number of bytes written.
 */
package app.voice

import android.util.Log

class UpdateSyncStatusLambda(
    private val owner: TranscriptionManager,
    private val status: String,
    private val noteId: String,
) {
    fun invoke(): Int {
            owner.noteDao.updateSyncStatus(status, noteId)
            return Log.d(
                "TranscriptionManager",
                "更新同步状态: noteId=$noteId, status=$status"
            )
        
    }
}
