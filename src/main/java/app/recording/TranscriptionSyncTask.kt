/*
 * Updates one note through the live activity's transcription manager, passing the entity's noteId
 * with the fixed status string SUCCESS.
 */
package app.recording

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.voice.VoiceRecordLiveActivity

class TranscriptionSyncTask(
    private val activity: VoiceRecordLiveActivity,
    private val entity: LocalVoiceNoteEntity
) {
    suspend fun execute() =
        activity.transcriptionManager.updateNoteTitle(entity.noteId, "SUCCESS")
}
