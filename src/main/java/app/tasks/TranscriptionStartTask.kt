/*
 * Looks up a voice note record by id through the activity's transcription manager; the result may
 * be null.
 */
package app.tasks

import com.solvenia.vv.data.local.entity.LocalVoiceNoteEntity
import com.solvenia.vv.ui.MainActivity

internal suspend fun transcriptionStartTask(
    activity: MainActivity,
    recordId: String
): LocalVoiceNoteEntity? {
    return activity.transcriptionManager.getNoteRecord(recordId)
}
