/*
 * Returns the transcription manager's note record for the given id, or null, and does no other
 * work.
 */
package app.tasks

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.MainActivity

class StartTranscriptionTask(
    private val activity: MainActivity,
    private val noteId: String
) {
    suspend fun run(): LocalVoiceNoteEntity? {
        val transcriptionManager = activity.transcriptionManager
        return transcriptionManager.getNoteRecord(noteId)
    }
}
